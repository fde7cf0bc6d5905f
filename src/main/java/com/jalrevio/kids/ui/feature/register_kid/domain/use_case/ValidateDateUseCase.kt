/*
 * Accepts a date string only if it is non-blank, at least 10 characters long, valid for the given
 * pattern, and the parsed date gives an age from 0 to 17. Any other input returns false before
 * parsing.
 */
package com.jalrevio.kids.ui.feature.register_kid.domain.use_case

import com.jalrevio.commons.utils.ValidateDate

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ValidateDateUseCase {
    companion object {
        private var birthDate: Date? = null
        fun execute(date: String?, pattern: String): Boolean {
            val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            if (date.isNullOrBlank() || date.length < 10 || !ValidateDate.isValid(
                    date,
                    pattern
                )
            )
                return false

            birthDate = dateFormat.parse(date)
            val age = ValidateDate.calculateAge(birthDate)
            return age in 0..17
        }
    }
}
