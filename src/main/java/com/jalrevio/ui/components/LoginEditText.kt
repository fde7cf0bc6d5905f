/*
 * A FrameLayout that wraps a bound edit field with a title, hint, error text and a border that
 * turns red when the field needs fixing. In init, setupView copies the XML attributes through the
 * property setters, which style the views, and then attaches a mask listener. fieldValue reads its
 * text from the edit field and notifies an InverseBindingListener when it is set, which lets it
 * take part in two-way data binding. Observers added through fieldValueObserver share one
 * TextWatcher, which calls whichever observer is current.
 */
package com.jalrevio.ui.components

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.databinding.InverseBindingListener
import com.jalrevio.ui.EditTextStatus
import com.jalrevio.ui.R
import com.jalrevio.ui.addMaskToTextChangeListener
import com.jalrevio.ui.databinding.SampleLoginEditTextBinding

class LoginEditText @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding by lazy {
        SampleLoginEditTextBinding.inflate(
            LayoutInflater.from(context),
            this, true
        )
    }

    private var allCapsTwoDigits: Boolean = false
        set(value) {
            if (value) {
                // This replaces any filters already on the field; false removes every filter, not
                // only these two.
                binding.ed.filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(2))
            } else {
                binding.ed.filters = arrayOf()
            }
            field = value
        }

    /**
     * Becomes true once the watcher is attached and never goes back to false.
     */
    private var observando = false

    var fieldValueObserver: ((String) -> Unit)? = null
        set(value) {
            field = value
            // One watcher serves every observer set later, as it reads the current one.
            if (observando) return
            observando = true
            binding.ed.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    fieldValueObserver?.invoke(s.toString())
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })
        }

    var listener: InverseBindingListener? = null

    var needFixing: Boolean = false
        set(value) {
            field = value
            // Red border when true, gray when false; the mask callback resets it to false once the
            // user enters text.
            if (value) binding.edLayout.background =
                ContextCompat.getDrawable(binding.ed.context, R.drawable.red_border_rounded_shape_bg)
            else binding.edLayout.background = ContextCompat.getDrawable(
                binding.ed.context,
                R.drawable.gray_border_rounded_shape_bg_color
            )
        }

    init {
        setupView()
    }

    // These initializers run after setupView(), so the stored values are reset
    // while the views keep what setupView() applied.
    private var fieldHint: String? = ""
        set(value) {
            binding.ed.hint = value
            field = value
        }

    var fieldTitle: String? = ""
        set(value) {
            if (!value.isNullOrEmpty()) {
                binding.edTitle.text = value
                binding.edTitle.visibility = VISIBLE
            } else {
                binding.edTitle.visibility = GONE
            }
            field = value
        }

    var fieldError: String? = ""
        set(value) {
            if (!value.isNullOrEmpty()) {
                binding.errorText.text = value
                binding.errorText.visibility = VISIBLE
            } else {
                binding.errorText.text = ""
                binding.errorText.visibility = GONE
            }
            field = value
        }

    var initialLinesShown: Int = 1
        set(value) {
            // textSize is already in pixels. For example, 42 px text and 2 lines give
            // 42 × 2 × 0.7 = 58.8, so minHeight becomes 58.
            val px = (binding.ed.textSize * value) * 0.7
            binding.ed.minHeight = px.toInt()
            field = value
        }

    /**
     * Read only by setScreenBehavior during init, which sees the XML value before the initializer
     * resets this to "".
     */
    private var setMask: String? = ""

    var fieldValue: String = ""
        get() = binding.ed.text.toString()
        set(value) {
            field = value
            // setText fires any attached TextWatchers, so fieldValueObserver and the mask listener
            // see programmatic changes too. During init neither is attached yet, and listener is
            // null.
            binding.ed.setText(value)
            listener?.onChange()
        }

    var inputType: String? = ""
        set(value) {
            // Changing inputType can replace the typeface (password variations switch to
            // monospace), so it is saved and restored afterwards.
            val validFont = binding.ed.typeface
            // Only one branch can match; null or an unknown name leaves the input type unchanged.
            when (value) {
                "phone" -> binding.ed.inputType = InputType.TYPE_CLASS_PHONE
            }
            when (value) {
                "email" -> binding.ed.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            when (value) {
                "number" -> binding.ed.inputType = InputType.TYPE_CLASS_NUMBER
            }
            when (value) {
                "name" -> binding.ed.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            }
            when (value) {
                "password" -> {
                    binding.ed.inputType = InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    binding.edLayout.isPasswordVisibilityToggleEnabled = true
                }
            }
            binding.ed.typeface = validFont
            field = value
        }

    private var isMandatory = true
        set(value) {
            // Overwrites the title text with fieldTitle formatted into a string resource, so it
            // must run after fieldTitle is set. The XML default is false.
            if (value) binding.edTitle.text =
                binding.root.context.getString(R.string.field_title_mandatory, fieldTitle)
            else
                binding.edTitle.text = binding.root.context.getString(R.string.field_title, fieldTitle)
            field = value
        }

    private fun setupView() {
        val styleSet =
            context.obtainStyledAttributes(attrs, R.styleable.LoginEditText, defStyleAttr, 0)
        // Attributes are applied before setScreenBehavior so that setMask already holds its XML
        // value when the mask listener is attached.
        setSytle(styleSet)
        setScreenBehavior()
        styleSet.recycle()
    }

    private fun setSytle(style: TypedArray) {
        fieldHint = style.getString(R.styleable.LoginEditText_fieldHintLogin)
        fieldTitle = style.getString(R.styleable.LoginEditText_fieldTitleLogin)
        fieldError = style.getString(R.styleable.LoginEditText_fieldErrorLogin)
        fieldValue = style.getString(R.styleable.LoginEditText_fieldValueLogin) ?: ""
        setMask = style.getString(R.styleable.LoginEditText_setMaskLogin)
        inputType = style.getString(R.styleable.LoginEditText_inputTypeLogin)
        needFixing = style.getBoolean(R.styleable.LoginEditText_needFixFieldLogin, false)
        isMandatory = style.getBoolean(R.styleable.LoginEditText_isMandatoryLogin, false)
        allCapsTwoDigits = style.getBoolean(R.styleable.LoginEditText_allCapsTwoDigitsLogin, false)
        initialLinesShown = style.getInteger(R.styleable.LoginEditText_initialLinesShown, 1)
    }

    override fun setOnFocusChangeListener(onFocusChangeListener: OnFocusChangeListener?) {
        // Focus changes are routed to the inner edit field, so this FrameLayout never receives the
        // listener itself.
        binding.ed.onFocusChangeListener = onFocusChangeListener
    }

    private fun setScreenBehavior() {
        binding.ed.addMaskToTextChangeListener(setMask) { text, status ->
            when (status) {
                EditTextStatus.ON_EDIT -> {
                }
                EditTextStatus.AFTER_EDIT -> {
                    // Entering any text clears the error border; an empty field leaves needFixing
                    // as it is.
                    if (text.isNotEmpty()) if (needFixing) needFixing = false
                }
                EditTextStatus.BEFORE_EDIT -> {
                }
            }
        }
    }
}
