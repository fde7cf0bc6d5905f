/*
 * Shows an informational dialog whose description depends on tipo, reusing one binding that is
 * inflated once at construction. Each show() fills the description by putting a tipo-specific
 * resource string into the shared jalrevio_account_message format. It then detaches the reused
 * root, builds a new AlertDialog around it, and widens the window to the screen width minus
 * dialog_margin on each side. The button dismisses and then runs this call's callback.
 */
package com.jalrevio.ui.old.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalrevio.ui.R
import com.jalrevio.ui.databinding.DialogPossuiContaBinding

class VerifyAccountDialog(private val context: Context, private val viewGroup: ViewGroup) {

    /**
     * Holds only the most recent dialog, and each show() replaces it without dismissing the
     * previous one.
     */
    private var dialog: AlertDialog? = null
    /**
     * Inflated against viewGroup for layout params but not attached, so the same root can move
     * from one dialog to the next.
     */
    private val binding = DialogPossuiContaBinding.inflate(LayoutInflater.from(context), viewGroup, false)

    fun show(tipo: String, callback: () -> Unit) {
        // A tipo that matches none of the constants leaves the description as an earlier call set
        // it, or as the layout's default text on first use.
        when (tipo) {

            VERIFY_ACCOUNT_DIALOG -> binding.description.text = context.getString(
                R.string.jalrevio_account_message, context.getString(
                    R.string.verify_account_bottom_info
                )
            )
            COMPLETE_YOUR_REGISTRATION -> binding.description.text = context.getString(
                R.string.jalrevio_account_message,
                context.getString(R.string.user_continue_with_registration)
            )
            RECUPERAR_SENHA -> binding.description.text = context.getString(
                R.string.jalrevio_account_message, context.getString(
                    R.string.enviamos_email_recuperacao
                )
            )
            ACTIVATE_ACCOUNT_DIALOG -> binding.description.text = context.getString(
                R.string.jalrevio_account_message, context.getString(
                    R.string.activate_account_dialog_text
                )
            )


        }

        // The reused root leaves the earlier dialog before it goes into the new one.
        (binding.root.parent as? ViewGroup)?.removeView(binding.root)
        dialog = AlertDialog
            .Builder(context)
            .setView(binding.root)
            .create()

        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        // The listener is replaced on each call, so a click uses the latest dialog and callback.
        binding.buttonUnderstood.setOnClickListener {
            dialog?.dismiss()
            callback()
        }

        dialog?.show()

        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val params = dialog?.window?.attributes
        val margin = context.resources.getDimensionPixelSize(R.dimen.dialog_margin)
        // Example: with a 1080 px screen and a 48 px margin, the width becomes 1080 - 96 = 984 px.
        params?.width = context.resources.displayMetrics.widthPixels - 2 * margin
        dialog?.window?.attributes = params!!
    }

    companion object {
        const val VERIFY_ACCOUNT_DIALOG = "VERIFY_ACCOUNT_DIALOG"
        const val COMPLETE_YOUR_REGISTRATION = "COMPLETE_YOUR_REGISTRATION"
        const val RECUPERAR_SENHA = "RECUPERARSENHA"
        const val ACTIVATE_ACCOUNT_DIALOG = "ACTIVATE_ACCOUNT_DIALOG"
    }
}
