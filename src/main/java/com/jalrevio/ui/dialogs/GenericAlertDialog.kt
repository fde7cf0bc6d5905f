/*
 * Builds a confirmation dialog when the object is constructed: the layout is inflated and the
 * AlertDialog created as fields, then init hides the title, description and close button as the
 * arguments require and wires both buttons, so callers only need show().
 */
package com.jalrevio.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.jalrevio.ui.databinding.DialogGenericAlertBinding

class GenericAlertDialog(
    context: Context,
    title: String? = null,
    description: String? = null,
    isUserLock: Boolean = false,
    onConfirmAction: () -> Unit
) {
    private val binding = DialogGenericAlertBinding.inflate(LayoutInflater.from(context))
    /**
     * When isUserLock is true, back presses and outside taps cannot dismiss the dialog, and the
     * close button is hidden too, so the confirm button is the only way out.
     */
    private val dialog = AlertDialog
        .Builder(context)
        .setView(binding.root)
        .setCancelable(!isUserLock)
        .create()

    init {
        // A transparent window background leaves only the layout's own background drawn.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        binding.dialogTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.dialogDescription.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.closeButton.visibility = if (isUserLock) View.GONE else View.VISIBLE
        binding.dialogTitle.text = title
        binding.dialogDescription.text = description
        binding.closeButton.setOnClickListener { dialog.dismiss() }
        // The confirm action runs before dismiss.
        binding.confirmBtn.setOnClickListener {
            onConfirmAction.invoke()
            dialog.dismiss()
        }
    }

    fun show() {
        dialog.show()
    }

}
