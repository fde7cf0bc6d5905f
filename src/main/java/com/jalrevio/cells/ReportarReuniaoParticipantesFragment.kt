/*
 * Shows the participants of one cell and lets the user add visitors or end a participation, all in
 * one list whose content changes with the search field. When the view is created, the participant
 * list is fetched, stored in the shared companion lists and bound through configuraAdapter, which
 * also installs the search listener. Typing more than two characters swaps in visitor results from
 * usuarioViewModel, and two or fewer restores the participant list. Row clicks come back through
 * configuraClickContainer, which registers or deletes the participant on the server, refreshes the
 * shared lists and rebuilds the adapter.
 */
package com.jalrevio.cells

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.SearchView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.cells.databinding.FragmentReportarReuniaoParticipantesBinding
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.activities.celula.reuniao.participantes.UsuarioAdapterParticipante
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.old.dialog.displayYesOrNoDialogHorizontal
import org.jetbrains.anko.indeterminateProgressDialog
import java.util.Locale

/**
 * Takes the cell and both view models through its constructor; every server call pairs the
 * selected church id with the token from Prefs.
 */
class ReportarReuniaoParticipantesFragment(private val celula: Celula, val usuarioViewModel: UsuarioViewModel, private val celulaViewModel: CelulaViewModel) : Fragment() {

    lateinit var binding: FragmentReportarReuniaoParticipantesBinding
    lateinit var adapterVisitante: UsuarioAdapterParticipante
    /**
     * True while the search text has two characters or fewer; the visitor callback reads it to
     * ignore results that arrive late.
     */
    var queryZerada: Boolean = false

    /**
     * Kept in the companion, so both lists are shared by every instance of this fragment and
     * outlive any single view; each full load clears and refills them.
     */
    companion object {
        var listaDeParticipantes: MutableList<Usuario> = mutableListOf()
        /**
         * User ids of the loaded participants, checked when merging after an add so the same user
         * is not appended twice; the leader and co-leader ids are never placed here.
         */
        var listaDeIDs: MutableList<Int> = mutableListOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentReportarReuniaoParticipantesBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configuraListaParticipantes()
        configuraBotaoSearch()
    }

    /**
     * Builds the list with the leader first, then the co-leader, then the fetched participants
     * sorted case-insensitively by name using the device locale. Both companion lists are replaced
     * only when the fetch returns non-null, so a failed request leaves the previous list in place.
     */
    private fun configuraListaParticipantes() {
        celulaViewModel.getParticipantes(celula.id!!, Prefs.idIgrejaSelecionada, Prefs.token) {
            // A fragment that left its screen meanwhile has no context to show the list in.
            if (it != null && isAdded) {
                val lista: MutableList<Usuario> = mutableListOf()
                listaDeIDs.clear()

                if (celula.lider != null)
                    lista.add(Usuario(nome = celula.lider!!.nome, sobrenome = celula.lider!!.sobrenome, email = celula.lider!!.email, telefone = celula.lider!!.telefone, flagAtivo = true, id = celula.lider!!.id))
                if (celula.coLider != null)
                    lista.add(Usuario(nome = celula.coLider!!.nome, sobrenome = celula.coLider!!.sobrenome, email = celula.coLider!!.email, telefone = celula.coLider!!.telefone, flagAtivo = true, id = celula.coLider!!.id))

                // Entries with no name sort before named ones, so "bruno", "Ana" and a participant
                // without a user come out as the nameless one, then Ana, then bruno.
                for (item in it.sortedBy { it.usuario?.nome?.uppercase(Locale.getDefault()) }) {
                    lista.add(
                        Usuario(
                            id = item.id,
                            nome = item.usuario?.nome,
                            sobrenome = item.usuario?.sobrenome,
                            email = item.usuario?.email,
                            telefone = item.usuario?.telefone,
                            flagAtivo = item.usuario?.flagAtivo,
                            image = item.usuario?.image
                        )
                    )

                    // The row's id is the participant record's id, while listaDeIDs gets the
                    // linked user's id; a participant without a user id is shown but not recorded.
                    if (item.usuario?.id != null) listaDeIDs.add(item.usuario?.id!!)
                }

                listaDeParticipantes.clear()
                listaDeParticipantes.addAll(lista)

                configuraAdapter()
                configuraVisibilidade()
            }
        }
    }

    /**
     * Shows the empty-state text when there are no participants and the header text otherwise.
     */
    private fun configuraVisibilidade() {
        if (listaDeParticipantes.isNotEmpty()) {
            binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
            binding.txtDescricaoVisitantesAdicionados.text = getString(R.string.reportar_reuniao_participante_adicionado)
            binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
            binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
        } else {
            binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
            binding.txtDescricaoVisitantesAdicionados.text = getString(R.string.reportar_reuniao_participante_adicionado)
            binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
            binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
        }
    }

    /**
     * Builds a fresh adapter over the shared participant list with the flag true, which marks the
     * participant view, and registers the search listener again.
     */
    private fun configuraAdapter() {
        val layout = LinearLayoutManager(requireContext())
        binding.recyclerVisitanteAdicionados.layoutManager = layout
        // Keeps up to 50 scrolled-off rows as built views before they are recycled.
        binding.recyclerVisitanteAdicionados.setItemViewCacheSize(50)

        adapterVisitante = UsuarioAdapterParticipante(requireContext(), listaDeParticipantes, true, listaDeIDs, celula) { adicionar, usuarioClicado -> configuraClickContainer(adicionar, usuarioClicado) }
        configuraPesquisa(adapterVisitante)

        binding.recyclerVisitanteAdicionados.adapter = adapterVisitante
    }

    /**
     * adicionar chooses between registering usuarioClicado as a participant and asking to end
     * their participation; both paths show a progress dialog that is dismissed when the server
     * answers.
     */
    private fun configuraClickContainer(adicionar: Boolean, usuarioClicado: Usuario) {
        if (adicionar) {
            val dialog = requireContext().indeterminateProgressDialog((getString(R.string.reportar_reuniao_adicionado_participante)))

            // A missing cell or user id is sent as 0.
            celulaViewModel.cadastraParticipante(Prefs.idIgrejaSelecionada, celula.id ?: 0, usuarioClicado.id ?: 0, Prefs.token) { response, error ->
                if (!isAdded) return@cadastraParticipante
                // When the response code is 200, the participants are fetched again and merged
                // rather than rebuilt: only users whose id is not already in listaDeIDs are
                // appended, at the end and unsorted. With listaDeIDs [5, 9] and a response holding
                // users 5, 9 and 12, only 12 is added.
                if (response == 200) {
                    celulaViewModel.getParticipantes(celula.id!!, Prefs.idIgrejaSelecionada, Prefs.token) {
                        if (it != null && isAdded) {
                            for (item in it) {
                                val pesquisaUsuario = Usuario(id = item.id, nome = item.usuario?.nome, sobrenome = item.usuario?.sobrenome, email = item.usuario?.email, telefone = item.usuario?.telefone, flagAtivo = item.usuario?.flagAtivo, image = item.usuario?.image)
                                // A participant with no user id passes this test every time, so it
                                // is appended on every merge.
                                if (item.usuario?.id !in listaDeIDs) {
                                    if (item.usuario?.id != null) listaDeIDs.add(item.usuario?.id!!)
                                    listaDeParticipantes.add(pesquisaUsuario)
                                }
                            }

                            configuraAdapter()
                            configuraVisibilidade()
                        }
                    }

                    // Clearing the text calls the query listener with an empty string, which sets
                    // queryZerada and puts the participant list back.
                    binding.searchVisitantes.setQuery("", false)
                    binding.searchVisitantes.clearFocus()
                    hideKeyboard(requireContext(), binding.searchVisitantes)
                    Toast.makeText(requireContext(), getString(R.string.added_participant_message), Toast.LENGTH_SHORT).show()
                } else Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }

            // Runs as soon as the request is sent, not in its callback, so it reflects the list as
            // it was before the new participant arrives.
            if (listaDeParticipantes.isEmpty()) {
                binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
                binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
            } else {
                binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
                binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
            }
        } else {
            // No funcPositive is passed, so only the confirm button, wired as the negative action,
            // starts the deletion.
            displayYesOrNoDialogHorizontal(
                activity = requireActivity(),
                title = getString(R.string.terminate_participation_message, usuarioClicado.nome),
                msg = "",
                positive = getString(R.string.not_yet_message),
                negative = getString(R.string.confirm_message),
                funcNegative = {
                    val dialog = requireContext().indeterminateProgressDialog((getString(R.string.reportar_reuniao_excluindo_participante)))

                    celulaViewModel.deletaParticipante(Prefs.idIgrejaSelecionada, celula.id ?: 0, usuarioClicado.id ?: 0, Prefs.token) { response, error ->
                        if (!isAdded) return@deletaParticipante
                        if (response == 200) {
                            // After a removal the whole list is fetched and rebuilt, so the
                            // leaders come first again and the order is sorted once more.
                            configuraListaParticipantes()

                            binding.searchVisitantes.setQuery("", false)
                            binding.searchVisitantes.clearFocus()
                            hideKeyboard(requireContext(), binding.searchVisitantes)
                            Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
                        } else Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                    }
                })
        }
    }

    private fun configuraBotaoSearch() {
        // Tapping anywhere on the collapsed search view expands it.
        binding.searchVisitantes.setOnClickListener { binding.searchVisitantes.isIconified = false }

        // The listener implements both the platform and the appcompat close interfaces, so it fits
        // either SearchView type.
        binding.searchVisitantes.setOnCloseListener(object : androidx.appcompat.widget.SearchView.OnCloseListener, SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                // Restores the participant list when the search is closed; returning false lets
                // SearchView run its default close handling.
                adapterVisitante = UsuarioAdapterParticipante(context!!, listaDeParticipantes, true, listaDeIDs, celula) { adicionar, usuarioClicado -> configuraClickContainer(adicionar, usuarioClicado) }
                binding.recyclerVisitanteAdicionados.adapter = adapterVisitante
                binding.txtDescricaoVisitantesAdicionados.text = getString(R.string.reportar_reuniao_participante_adicionado)

                if (listaDeParticipantes.isEmpty()) {
                    binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
                    binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
                } else {
                    binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
                    binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
                }

                return false
            }
        })
    }

    private fun configuraPesquisa(adapterUsuario: UsuarioAdapterParticipante) {
        binding.searchVisitantes.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener, SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // A query of two characters or fewer is recorded so that visitor results still in
                // flight are dropped (see the check below) instead of replacing the participant list.
                queryZerada = newText?.toList()?.size!! <= 2

                // For example, "an" (2 characters) keeps the participant list, while "ana" (3)
                // starts a visitor search.
                if (newText?.toList()?.size!! <= 2) {
                    binding.txtDescricaoVisitantesAdicionados.text = getString(R.string.reportar_reuniao_participante_adicionado)
                    adapterVisitante = UsuarioAdapterParticipante(context!!, listaDeParticipantes, true, listaDeIDs, celula) { adicionar, usuarioClicado -> configuraClickContainer(adicionar, usuarioClicado) }
                    binding.recyclerVisitanteAdicionados.adapter = adapterVisitante

                    if (listaDeParticipantes.isEmpty()) {
                        binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
                        binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
                    } else {
                        binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
                        binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
                    }
                } else {
                    binding.txtDescricaoVisitantesAdicionados.text = getString(R.string.reportar_reuniao_todos_usuarios)
                    // Each keystroke past two characters starts a separate request, and whichever
                    // answers last decides what is shown; results use flag false and are never
                    // copied into the shared participant list.
                    usuarioViewModel.getVisitantes(newText) {
                        // Dropped once the field is back to the participant list.
                        if (!queryZerada) {
                            if (it != null) {
                                adapterVisitante = UsuarioAdapterParticipante(context!!, it as MutableList<Usuario>, false, listaDeIDs, celula) { adicionar, usuarioClicado -> configuraClickContainer(adicionar, usuarioClicado) }
                                binding.recyclerVisitanteAdicionados.adapter = adapterVisitante

                                if (it.isEmpty()) {
                                    binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
                                    binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
                                } else {
                                    binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
                                    binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }

                // Returning true marks the change as handled; submit is consumed too, so pressing
                // search adds nothing beyond the live filtering.
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean = true
        })
    }

    /**
     * Hides the soft keyboard for the window holding the given view; flags 0 asks for no special
     * hiding behaviour.
     */
    fun hideKeyboard(context: Context, editText: View) {
        val imm: InputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
