/*
 * Tests the kid form: adding a kid once every required answer is given, editing an existing kid,
 * the birth-date field's errors, and ValidateDateUseCase's age rule on its own. Text is typed
 * straight into the EditTexts and radio answers are given by click. Saved values are checked in
 * the stub's kidsCriancas records.
 */
package com.jalrevio.kids

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.jalrevio.kids.ui.feature.register_kid.domain.use_case.ValidateDateUseCase
import com.jalrevio.kids.ui.feature.register_kid.presentation.RegisterKidActivity
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.click
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RegisterKidActivityTest {

    @Before
    fun setUp() = signInMaria()

    private fun RegisterKidActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun RegisterKidActivity.saveEnabled() = findViewById<View>(R.id.btnSave).isEnabled

    /**
     * Opens the family and follows its add-kid click to a blank form.
     */
    private fun newKidScreen(): RegisterKidActivity = openFamily().apply { click(R.id.btnAddKid) }.next(RegisterKidActivity::class.java)

    @Test
    fun aKidIsAddedOnceTheFormIsValid() {
        val screen = newKidScreen()
        screen.type(R.id.etName, "Davi")
        screen.type(R.id.etLastName, "Souza")
        screen.type(R.id.etBirthDate, "10/05/2020")
        listOf(R.id.rbMale, R.id.rbRestrictionsYes, R.id.rbMedicNo, R.id.rbSpecialNeedsNo).forEach { screen.click(it) }
        // With restrictions answered yes, saving stays disabled until the restriction text and a
        // photo are given.
        assertFalse(screen.saveEnabled())
        screen.type(R.id.etRestrictions, "Lactose")
        screen.click(R.id.btnPhoto)
        screen.pickImage(byteArrayOf(1, 2, 3))
        assertTrue(screen.saveEnabled())

        screen.click(R.id.btnSave)
        waitUntil { screen.isFinishing }
        val davi = ChurchServer.store.first("kidsCriancas") { it.get("name").asString == "Davi" }!!
        // The form's dd/MM/yyyy date is stored as yyyy-MM-dd, so 10/05/2020 becomes 2020-05-10.
        assertEquals("2020-05-10", davi.get("birthDate").asString)
        assertEquals(listOf("male", "Lactose"), listOf(davi.get("gender").asString, davi.get("foodRestriction").asString))
        // Medical was answered no, so that field is null, while the picked photo is set.
        assertTrue(davi.get("medicalObservations").isJsonNull && !davi.get("photo").isJsonNull)
    }

    @Test
    fun aKidIsEditedFromItsProfile() {
        val family = openFamily()
        family.members().menuOption(0, R.id.option1)
        val screen = family.next(RegisterKidActivity::class.java)
        // Runs the posted work that fills the form from the kid.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Pedro", "02/08/2016", "Amendoim"), listOf(R.id.etName, R.id.etBirthDate, R.id.etRestrictions).map { screen.text(it) })
        assertTrue(screen.findViewById<CompoundButton>(R.id.rbRestrictionsYes).isChecked)
        // An unchanged profile cannot be saved.
        assertFalse(screen.saveEnabled())

        screen.type(R.id.etLastName, "Souza Lima")
        screen.click(R.id.btnSave)
        waitUntil { screen.isFinishing }
        assertEquals("Souza Lima", record("kidsCriancas", 1)!!.get("lastName").asString)
        // No new photo was picked, so the seed's photo name is kept.
        assertEquals("crianca.png", record("kidsCriancas", 1)!!.get("photo").asString)
    }

    @Test
    fun aBirthDateOutsideTheAgesOfAKidShowsItsError() {
        val screen = newKidScreen()
        // A date of an adult gets the age error, 31/02 gets the invalid-date error, and a valid
        // date for a child clears the error.
        screen.type(R.id.etBirthDate, "01/01/2000")
        val field = screen.findViewById<EditText>(R.id.etBirthDate)
        assertEquals(screen.getString(R.string.error_age_must_18_years), field.error)
        screen.type(R.id.etBirthDate, "31/02/2020")
        assertEquals(screen.getString(R.string.error_date_invalid), field.error)
        screen.type(R.id.etBirthDate, "10/05/2020")
        assertNull(field.error)
    }

    @Test
    fun theAgeMustBeFrom0To17() {
        val format = SimpleDateFormat("dd/MM/yyyy")
        // Builds a date relative to today in the form's format; days shifts it after the years are
        // taken off.
        fun yearsAgo(years: Int, days: Int = 0) = format.format(Calendar.getInstance().apply {
            add(Calendar.YEAR, -years)
            add(Calendar.DAY_OF_MONTH, days)
        }.time)
        assertTrue(ValidateDateUseCase.execute(yearsAgo(0), "dd/MM/yyyy"))
        // 18 years ago plus one day is still age 17, so it passes. Exactly 18 years fails, and so
        // does a date one year ahead.
        assertTrue(ValidateDateUseCase.execute(yearsAgo(18, 1), "dd/MM/yyyy"))
        assertFalse(ValidateDateUseCase.execute(yearsAgo(18), "dd/MM/yyyy"))
        assertFalse(ValidateDateUseCase.execute(yearsAgo(-1), "dd/MM/yyyy"))
        // A single-digit day and month do not match dd/MM/yyyy and are refused.
        assertFalse(ValidateDateUseCase.execute("1/1/2020", "dd/MM/yyyy"))
    }
}
