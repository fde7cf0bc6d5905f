/*
 * Wraps an inflated text field layout in a frame and configures it from XML attributes: hint,
 * mandatory star, mask, input type, caps filter and error state. fieldValue reads and writes the
 * inner text and notifies an InverseBindingListener, so it can serve two-way data binding. When
 * the mask listener reports a finished edit with non-empty text, a pending error flag is cleared.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.databinding.InverseBindingListener

import com.jalrevio.ui.EditTextStatus
import com.jalrevio.ui.R
import com.jalrevio.ui.addMaskToTextChangeListener
import com.jalrevio.ui.databinding.CommonEditTextBinding

class CommonEditText @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var listener: InverseBindingListener? = null

    var needFixing: Boolean = false
        set(value) {
            if(value) {
                binding.edLayout.error = context.getString(R.string.campo_obrigatorio_hint)
                // Flagging shows the required-field message and a red hint; clearing removes the
                // message and restores the gray hint.
                binding.edLayout.defaultHintTextColor =  ColorStateList.valueOf(resources.getColor(R.color.red))

            } else {
                binding.edLayout.error = ""
                binding.edLayout.defaultHintTextColor =  ColorStateList.valueOf(resources.getColor(R.color.charcoal_gray))
            }

            field = value
        }

    val binding: CommonEditTextBinding by lazy {
        CommonEditTextBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        setupView()
    }

    // The initial values below are assigned after the styled attributes have been applied
    private var fieldName: String? = ""
        set(value) {
            binding.edLayout.hint = value?.uppercase()
            field = value
        }
    private var setMask: String? = ""

    private var allCapsTwoDigits: Boolean = false
        set(value) {
            if(value) {
                // For example, typing "sp" shows "SP" and a third character is rejected; turning
                // it off removes every filter.
                binding.ed.filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(2))
            } else {
                binding.ed.filters = arrayOf()
            }
            field = value
        }

    var inputType: String? = ""
        set(value) {
            // Values other than the five listed, including null, leave the current input type
            // unchanged.
            if(value == "phone") { binding.ed.inputType = InputType.TYPE_CLASS_PHONE }
            if(value == "email") { binding.ed.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }
            if(value == "number") { binding.ed.inputType = InputType.TYPE_CLASS_NUMBER }
            if(value == "name") { binding.ed.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME }
            if(value == "password") {
                binding.ed.inputType =
                    InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Password fields also get the show/hide toggle.
                binding.edLayout.isPasswordVisibilityToggleEnabled = true
            }
            field = value
        }

    var fieldValue: String = ""
        get() {
            // The getter always reads the live text, so the backing field is never returned.
            return binding.ed.text.toString()
        }
        set(value) {
            field = value
            binding.ed.setText(value)
            // Notifying after setText lets a binding observer read the new value; during
            // construction listener is still null, so nothing is notified.
            listener?.onChange()
        }

    private var isMandatory: Boolean = true
        set(value) {
            if(value) {
                // The hint is rebuilt from fieldName's backing field, so fieldName must be set
                // first; "email" gives "EMAIL *".
                binding.edLayout.hint = "${fieldName?.uppercase()} *"
            } else {
                binding.edLayout.hint = fieldName?.uppercase()
            }

            field = value
        }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        // Focus listeners are attached to the inner edit text rather than to the frame.
        binding.ed.onFocusChangeListener = l
    }

    private fun setupView() {
        context.obtainStyledAttributes(attrs, R.styleable.CommonEditText, defStyleAttr, 0).also { styleAttr ->
            setSytle(styleAttr)
            // This runs while setMask still holds the attribute value, before the initializers
            // that follow init reset it.
            setScreenBehavior()
            styleAttr.recycle()
        }
    }

    private fun  setSytle(style: TypedArray) {
        fieldName = style.getString(R.styleable.CommonEditText_fieldName)
        fieldValue = style.getString(R.styleable.CommonEditText_fieldValue) ?: ""
        setMask = style.getString(R.styleable.CommonEditText_setMask)
        inputType = style.getString(R.styleable.CommonEditText_inputType)
        needFixing = style.getBoolean(R.styleable.CommonEditText_needFixField, false)
        // Set after fieldName because it builds the hint from it; an absent attribute means no
        // star.
        isMandatory = style.getBoolean(R.styleable.CommonEditText_isMandatory, false)
        allCapsTwoDigits = style.getBoolean(R.styleable.CommonEditText_allCapsTwoDigits, false)
    }

    private fun setScreenBehavior() {
        binding.ed
            .addMaskToTextChangeListener(setMask) { s, status ->
                when (status) {
                    EditTextStatus.BEFORE_EDIT, EditTextStatus.ON_EDIT -> {

                    }
                    EditTextStatus.AFTER_EDIT -> {
                        // Typing into a flagged field clears the flag, which removes the error and
                        // the red hint.
                        if (s.isNotEmpty() && needFixing) {
                            needFixing = false
                        }
                    }
                }
            }
    }

}
