/*
 * Asks the user to confirm a change. It shows a prompt string from resources followed by
 * nomeCliente, with the appended part coloured black. "No" only dismisses, and "yes" runs callback
 * and then dismisses. Each show() builds a new binding and dialog.
 */
package com.jalrevio.ui.old.dialog

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalrevio.ui.R
import com.jalrevio.ui.databinding.DialogAtencaoBinding

class TrocaOrganizacaoConfirmDialog(
    val context: Context, val nomeCliente: String,
    val callback: () -> Unit
) {

    fun show() {
        val builder = AlertDialog.Builder(context)

        val binding = DialogAtencaoBinding.inflate(LayoutInflater.from(context))
        builder.setView(binding.root)
        val dialog = builder.create()

        // BufferType.SPANNABLE keeps the colour span attached to the text in the TextView.
        binding.aletTextviewNomeTroca.setText(
            generateTextSpannable(context.getString(R.string.text_change_church_to)),
            TextView.BufferType.SPANNABLE
        )

        binding.alertNoButton.setOnClickListener {
            dialog.dismiss()
        }

        binding.alertYesButton.setOnClickListener {
            callback()
            dialog.dismiss()
        }

        dialog.show()

    }

    /**
     * The span starts at text.length, which is the separating space, and runs to the end. For
     * example, a text of 11 chars and the name "X" give a 13-char string coloured from 11 to 13.
     */
    private fun generateTextSpannable(text: String): Spannable {
        val combined = "${text} $nomeCliente"
        return SpannableString(combined).also {
            it.setSpan(ForegroundColorSpan(Color.BLACK), text.length, combined.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
