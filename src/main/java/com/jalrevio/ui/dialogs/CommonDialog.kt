/*
 * Builds a new AlertDialog around CommonDialogBinding on every show call. It returns nothing and
 * takes no callback, so the caller cannot react when it closes.
 */
package com.jalrevio.ui.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.jalrevio.ui.databinding.CommonDialogBinding

/**
 * A message with one button. The title and the second (white) button of the layout are not used,
 * so they are hidden. The button and the close icon both dismiss the dialog.
 */
class CommonDialog(val context: Context) {

    fun show(message: String, positiveText: String) {
        val binding = CommonDialogBinding.inflate(LayoutInflater.from(context))
        val dialog = AlertDialog.Builder(context)
            .setView(binding.root)
            .create()

        // The same layout serves the yes/no dialogs, which make these views visible again. Here
        // they stay hidden.
        binding.dialogTitle.visibility = View.GONE
        binding.whiteButton.visibility = View.GONE

        binding.dialogMessage.text = message
        binding.coloredButton.text = positiveText

        binding.coloredButton.setOnClickListener { dialog.dismiss() }
        binding.closeButton.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }
}
