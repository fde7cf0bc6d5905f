/*
 * Checks that typed dates are real dates and works out ages from birth dates.
 */
package com.jalrevio.commons.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object ValidateDate {

    /** True when date is a real date written exactly in pattern. */
    fun isValid(date: String, pattern: String): Boolean = try {
        // Strict parsing rejects dates that do not exist, so 31/02/2024 in dd/MM/yyyy fails
        // instead of rolling over.
        SimpleDateFormat(pattern).apply { isLenient = false }.parse(date) != null
    } catch (e: ParseException) {
        false
    }

    /** Age in whole years on today's date; 0 for no date. */
    fun calculateAge(date: Date?): Int {
        if (date == null) return 0
        val birth = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val birthdayPassed = today.get(Calendar.MONTH) > birth.get(Calendar.MONTH) ||
            (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) >= birth.get(Calendar.DAY_OF_MONTH))
        // Someone born on 15 June 2000 is 23 on 10 March 2024: 2024 − 2000 = 24, and since June
        // comes after March the birthday has not passed yet.
        if (!birthdayPassed) age--
        return age
    }
}
