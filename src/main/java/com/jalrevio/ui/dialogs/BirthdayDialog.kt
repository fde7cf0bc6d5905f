/*
 * Inflates BirthdayDialogBinding into a fresh AlertDialog on every show call and fills the title
 * and message. Every way out goes through the dismiss listener, so onDismiss is the single
 * completion callback.
 */
package com.jalrevio.ui.dialogs

import android.app.Activity
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.jalrevio.ui.databinding.BirthdayDialogBinding

/**
 * Birthday greeting. The button dismisses it; onDismiss runs on every dismissal, also when the
 * dialog is cancelled with back or by tapping outside.
 */
class BirthdayDialog(private val activity: Activity) {

    fun show(title: String, msg: String, onDismiss: () -> Unit) {
        val binding = BirthdayDialogBinding.inflate(LayoutInflater.from(activity))
        val dialog = AlertDialog.Builder(activity)
            .setView(binding.root)
            .create()

        binding.dialogTitle.text = title
        binding.dialogMessage.text = msg

        binding.coloredButton.root.setOnClickListener { dialog.dismiss() }
        // The button only dismisses; onDismiss runs from here, once per dismissal.
        dialog.setOnDismissListener { onDismiss() }

        dialog.show()
    }
}
