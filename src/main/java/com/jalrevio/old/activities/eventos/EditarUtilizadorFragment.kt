/*
 * Shows a dialog for changing the holder name on an event ticket. It displays the event name and
 * the current holder, then sends the edited name through EventoViewModel.editarUtilizadorIngresso.
 * On success it calls onFinish with the new name and closes. The ticket comes from the arguments
 * that getInstance sets, and onFinish is a field that starts out as a no-op.
 */
package com.jalrevio.old.activities.eventos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.jalrevio.old.R
import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.old.databinding.FragmentEditarUtilizadorBinding
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.indeterminateProgressDialog

@AndroidEntryPoint(DialogFragment::class)
class EditarUtilizadorFragment : Hilt_EditarUtilizadorFragment() {
    private lateinit var binding: FragmentEditarUtilizadorBinding
    /**
     * The view model is scoped to this fragment and created on first use through lazy.
     */
    private val eventoViewModel: EventoViewModel by lazy {
        ViewModelProvider(this).get(EventoViewModel::class.java)
    }

    // In the arguments, so a dialog that the system recreates still has its ticket.
    val ingresso: Ingresso get() = requireArguments().getSerializable("ingresso") as Ingresso
    /**
     * After the system recreates the dialog this is a no-op again until the host sets it. A
     * success then only closes the dialog.
     */
    var onFinish: (String) -> Unit = {}

    companion object {
        /**
         * ingresso goes in the arguments; onFinish is a plain field, which the host hands again
         * to a dialog that the system recreated.
         */
        fun getInstance(ingresso: Ingresso, onFinish: (String) -> Unit): EditarUtilizadorFragment {
            val dialog = EditarUtilizadorFragment()
            dialog.arguments = bundleOf("ingresso" to ingresso)
            dialog.onFinish = onFinish
            return dialog
        }
    }

    /**
     * The window is sized in onStart, when the dialog window exists, so the dialog spans the full
     * width and its height fits the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEditarUtilizadorBinding.inflate(inflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tituloEvento.text = ingresso.evento?.nome
        // The field starts with the current holder, so confirming without edits sends the same
        // name.
        binding.nome.setText(ingresso.utilizador)

        binding.btnConfirmar.setOnClickListener {
            btnConfirmarClicked(binding.nome.text.toString())
        }

        binding.btnClose.setOnClickListener {
            dismiss()
        }
    }

    private fun btnConfirmarClicked(nome: String) {
        // Only a zero-length name is refused here. A name made only of spaces counts as text and
        // is sent.
        if (nome.isEmpty()) {
            activity?.let {
                Toast.makeText(it, R.string.evento_utilizador_nome_empty, Toast.LENGTH_SHORT).show()
            }
        } else {
            // With no attached activity, loading is null and the later dismiss does nothing.
            val loading = activity?.indeterminateProgressDialog(R.string.evento_utilizador_loading)
            eventoViewModel.editarUtilizadorIngresso(ingresso.id, nome) { sucesso ->
                loading?.dismiss()
                if (sucesso) {
                    onFinish(nome)
                    dismiss()
                } else {
                    activity?.let {
                        Toast.makeText(it, R.string.evento_utilizador_error, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }
}
