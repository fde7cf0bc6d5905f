/*
 * Shows a new success dialog on each show() call, with a text button and a close icon that both
 * dismiss and then run the same callback. An empty title or message hides that view, and an empty
 * bttnMsg keeps the layout's button text. After show(), the window is given the screen width minus
 * 32 dp on each side.
 */
package com.jalrevio.ui.old.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.jalrevio.ui.databinding.DialogSuccessBinding

class SuccessDialog(val context: Context) {

    fun show(title: String, msg: String = "", bttnMsg: String = "",
             callback: () -> Unit = {}) {

        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val binding = DialogSuccessBinding.inflate(inflater, null, false)

        builder.setView(binding.root)
        val dialog = builder.create()

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        if (title.isEmpty())
            binding.titleTextview.visibility = View.GONE
        if (msg.isEmpty())
            binding.descriptionTextview.visibility = View.GONE

        binding.titleTextview.text = title
        binding.descriptionTextview.text = msg

        binding.dialogButton.setOnClickListener {
            dialog.dismiss()
            callback()
        }

        binding.closeIcon.setOnClickListener {
            dialog.dismiss()
            callback()
        }

        if (bttnMsg.isNotEmpty()) {
            binding.dialogButton.text = bttnMsg
        }

        dialog.show()

        // This asks for full width first; the width set just below then replaces it with the width
        // minus the margins.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val params = dialog.window!!.attributes
        val margin = dpToPx(32, context)
        // Example: at density 2.0 the margin is 64 px, so on a 1080 px wide screen the dialog is
        // 1080 - 128 = 952 px wide.
        params.width = context.resources.displayMetrics.widthPixels - 2 * margin
        dialog.window!!.attributes = params
    }

    /**
     * Converts dp to px by multiplying by the display density and truncating, so 32 dp at density
     * 2.625 gives 84 px.
     */
    private fun dpToPx(dp: Int, context: Context): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }
}
