/*
 * Robolectric tests for the login and common text fields. Attributes set the title, the mandatory
 * mark, the starting error state, the mask and the input type, and typing into the inner EditText
 * clears the error state and reaches fieldValue and the observer.
 */
package com.jalrevio.ui

import android.text.InputType
import android.view.View
import com.jalrevio.ui.components.CommonEditText
import com.jalrevio.ui.components.LoginEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditTextTest {
    private val activity = themedActivity()

    /**
     * Builds a LoginEditText from attribute and value pairs, so each test lists only the
     * attributes it needs.
     */
    private fun loginField(vararg attrs: Pair<Int, String>): LoginEditText {
        val set = Robolectric.buildAttributeSet()
        attrs.forEach { (attr, value) -> set.addAttribute(attr, value) }
        return LoginEditText(activity, set.build())
    }

    @Test
    fun loginEditTextShowsRequiredFieldErrorUntilTextIsTyped() {
        val field = loginField(
            R.attr.fieldTitleLogin to "Email",
            R.attr.isMandatoryLogin to "true",
            R.attr.needFixFieldLogin to "true"
        )
        // isMandatoryLogin appends " *" to the title, and needFixFieldLogin starts the field
        // flagged with a red border.
        assertEquals("Email *", field.binding.edTitle.text.toString())
        assertTrue(field.needFixing)
        assertEquals(R.drawable.red_border_rounded_shape_bg,
            shadowOf(field.binding.edLayout.background).createdFromResId)

        field.fieldError = "Campo obrigatório"
        assertEquals(View.VISIBLE, field.binding.errorText.visibility)

        // Typing clears needFixing and swaps the border back to the gray one.
        field.binding.ed.setText("ana@igreja.org")
        assertFalse(field.needFixing)
        assertEquals(R.drawable.gray_border_rounded_shape_bg_color,
            shadowOf(field.binding.edLayout.background).createdFromResId)
        // An empty error hides the error text.
        field.fieldError = ""
        assertEquals(View.GONE, field.binding.errorText.visibility)

        // Emptying the title and then setting it again makes the title view visible again.
        field.fieldTitle = ""
        field.fieldTitle = "Nome"
        assertEquals(View.VISIBLE, field.binding.edTitle.visibility)
    }

    @Test
    fun maskFormatsTypedDigits() {
        // Each # takes one typed digit, and the other characters are placed around the digits.
        val field = loginField(R.attr.setMaskLogin to "(##) #####-####")
        field.binding.ed.setText("11987654321")
        assertEquals("(11) 98765-4321", field.fieldValue)
        // With three digits the output stops after the last filled slot: 119 gives (11) 9, with no
        // trailing dash or further characters.
        field.binding.ed.setText("119")
        assertEquals("(11) 9", field.fieldValue)
    }

    @Test
    fun loginEditTextReportsEachChangeToItsObserver() {
        val field = loginField()
        val seen = mutableListOf<String>()
        // The observer is called once per text change, with the new value.
        field.fieldValueObserver = { seen.add(it) }
        field.binding.ed.setText("Maria")
        assertEquals(listOf("Maria"), seen)
    }

    @Test
    fun inputTypesKeepTheTextClass() {
        // The input type names map to flags that keep TYPE_CLASS_TEXT, with the email and
        // person-name variations.
        val email = loginField(R.attr.inputTypeLogin to "email")
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            email.binding.ed.inputType)
        val set = Robolectric.buildAttributeSet().addAttribute(R.attr.inputType, "name").build()
        val name = CommonEditText(activity, set)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
            name.binding.ed.inputType)
    }

    @Test
    fun commonEditTextMarksAMandatoryFieldAndClearsTheErrorOnInput() {
        val set = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.fieldName, "Nome")
            .addAttribute(R.attr.isMandatory, "true")
            .addAttribute(R.attr.needFixField, "true")
            .build()
        val field = CommonEditText(activity, set)
        // The common field shows its name upper-cased with " *" as the hint, and starts with the
        // required-field error.
        assertEquals("NOME *", field.binding.edLayout.hint.toString())
        assertEquals(activity.getString(R.string.campo_obrigatorio_hint), field.binding.edLayout.error.toString())

        field.binding.ed.setText("Ana")
        assertFalse(field.needFixing)
        assertEquals("Ana", field.fieldValue)
    }
}
