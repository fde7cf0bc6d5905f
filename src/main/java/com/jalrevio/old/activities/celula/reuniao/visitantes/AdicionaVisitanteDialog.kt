/*
 * Each configuraAdicao call inflates a fresh layout, builds an AlertDialog around it, wires its
 * two buttons and shows it. Validation happens on the add button, and only input that passes
 * reaches the caller's lambda.
 */
package com.jalrevio.old.activities.celula.reuniao.visitantes

import android.content.Context
import android.util.Patterns
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.jalrevio.old.R
import com.jalrevio.old.databinding.DialogAdicionaVisitanteBinding

/** Asks for a new visitor's name, e-mail and phone; it shows when the caller says what to do with them. */
class AdicionaVisitanteDialog(private val context: Context) {

    /** Shows the dialog; adiciona gets the name, e-mail and phone once a name and a valid e-mail are in. */
    fun configuraAdicao(adiciona: (nome: String, email: String, contato: String) -> Unit) {
        val binding = DialogAdicionaVisitanteBinding.inflate(LayoutInflater.from(context))
        val dialog = AlertDialog.Builder(context).setView(binding.root).create()
        binding.btnCancelar.setOnClickListener { dialog.dismiss() }
        binding.btnAdicionar.setOnClickListener {
            val nome = binding.nome.text.toString().trim()
            val email = binding.email.text.toString().trim()
            // The checks run in order, so an empty name is flagged before the e-mail is looked at.
            // On either error the dialog stays open with the field marked. The phone is never
            // checked and may be empty.
            when {
                nome.isEmpty() -> binding.nome.error = context.getString(R.string.campo_obrigatorio_hint)
                !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> binding.email.error = context.getString(R.string.insert_valid_email)
                else -> {
                    // The dialog is dismissed before the callback, so the caller's work runs with
                    // it already gone.
                    dialog.dismiss()
                    adiciona(nome, email, binding.contato.text.toString().trim())
                }
            }
        }
        dialog.show()
    }
}
