/*
 * Builds and shows a new single-button alert on each show() call, with a fresh binding every time.
 * An empty title or message hides that view. When containsHyperLink is set, msg is parsed as HTML
 * and the description becomes tappable through LinkMovementMethod.
 */
package com.jalrevio.ui.old.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import com.jalrevio.ui.databinding.DialogAlertJalrevioBinding

class JalrevioAlertDialog(val context: Context) {

    fun show(title: String, msg: String = "", bttnMsg: String = "", containsHyperLink: Boolean = false,
             callback: () -> Unit = {}) {
        val builder = AlertDialog.Builder(context)

        val binding = DialogAlertJalrevioBinding.inflate(LayoutInflater.from(context), null, false)

        builder.setView(binding.root)

        val dialog = builder.create()

        if (title.isEmpty())
            binding.titleTextview.visibility = View.GONE

        if (msg.isEmpty())
            binding.descriptionTextview.visibility = View.GONE

        binding.titleTextview.text = title

          // Without the movement method, links in the parsed HTML would be drawn but would not
          // respond to taps.
          if (containsHyperLink) {
            binding.descriptionTextview.text = HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.descriptionTextview.movementMethod = LinkMovementMethod.getInstance()
            } else {
                binding.descriptionTextview.text = msg
            }


        // The dialog is dismissed first and callback runs after, on every button press.
        binding.dialogButton.setOnClickListener {
            dialog.dismiss()
            callback()
        }

        // An empty bttnMsg keeps the button text defined in the layout.
        if (bttnMsg.length > 0) {
            binding.dialogButton.text = bttnMsg
        }

        dialog.show()
    }
}
