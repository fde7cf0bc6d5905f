/*
 * Shows an Anko alert whose custom view is an inflated checkout layout with textBody as its body.
 * showDialog sets the text, wires the buttons, then creates and shows the alert. Confirm reports
 * true and botaoCancela reports false, each before dismissing; btnCancel only dismisses.
 */
package com.jalrevio.kids.ui.feature.checkout.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import com.jalrevio.kids.databinding.DialogPerformCheckoutBinding
import org.jetbrains.anko.alert

class PerformCheckoutDialog(val context: Context, val textBody: String?) {

    private val view = createLayout()
    /**
     * Stays null until initDialog runs, so a tap before the alert is shown dismisses nothing.
     */
    private var dialog: DialogInterface? = null

    /**
     * Resolved on first use from the layout inflated when the object is built.
     */
    private val buttonConfirm by lazy { view.btnCheckout }
    private val buttonCancela by lazy { view.botaoCancela }
    private val buttonCancel by lazy { view.btnCancel }
    private val tvBody by lazy { view.tvDialogBody }

    fun showDialog(callback: (Boolean) -> Unit) {
        tvBody.text = textBody
        configClickListener(callback)
        initDialog()
    }

    private fun initDialog() {
        dialog = context.alert {
            customView = view.root
        }.show()
    }

    private fun configClickListener(callback: (Boolean) -> Unit) {
        configConfirm(callback)
        configCancela(callback)
        configCancel()
    }

    private fun configCancela(callback: (Boolean) -> Unit) {
        buttonCancela.setOnClickListener {
            callback.invoke(false)
            dialog?.dismiss()
        }
    }

    private fun configCancel() {
        buttonCancel.setOnClickListener {
            // Closes without invoking the callback, so the caller gets no answer from this button.
            dialog?.dismiss()
        }
    }

    private fun configConfirm(callback: (Boolean) -> Unit) {
        buttonConfirm.setOnClickListener {
            callback.invoke(true)
            dialog?.dismiss()
        }
    }

    private fun createLayout(): DialogPerformCheckoutBinding {
        return DialogPerformCheckoutBinding.inflate(LayoutInflater.from(context))
    }
}
