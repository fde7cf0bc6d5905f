/*
 * Lets the user build the visitor list for a cell meeting report: visitors already on the meeting
 * are merged into two companion lists, one of users and one of their ids, and a RecyclerView shows
 * either that list or search results. The search box decides which: two characters or fewer show
 * the added visitors, and anything longer asks usuarioViewModel for matching users, dropping
 * replies that arrive after the box was cut back. Every adapter is built with a callback into
 * configuraClickContainer, which adds the clicked user to both lists or removes them from both.
 * When a search finds nobody, an add button opens a dialog that registers a new visitor through
 * celulaViewModel, then fetches it by email and adds it the same way.
 */
package com.jalrevio.cells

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
import com.jalrevio.cells.databinding.FragmentReportarReuniaoVisitantesBinding
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.activities.celula.reuniao.visitantes.AdicionaVisitanteDialog
import com.jalrevio.old.activities.celula.reuniao.visitantes.UsuarioAdapterVisitante
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.dialogs.CommonDialog
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * reuniao may be null; when present, its listaVisitantes seed the shared lists. The two view
 * models supply user search, lookup by email and visitor registration.
 */
class ReportarReuniaoVisitantesFragment(
    private val reuniao: ReuniaoCelula?,
    val usuarioViewModel: UsuarioViewModel,
    private val celulaViewModel: CelulaViewModel
) : Fragment() {

    /**
     * Replaced by a new adapter each time the list switches between added visitors and search
     * results; the removal branch of configuraClickContainer acts on whichever adapter is current.
     */
    lateinit var adapterVisitante: UsuarioAdapterVisitante
    /**
     * True while the search box holds two characters or fewer, so it shows the added visitors.
     */
    var queryZerada = false
    /**
     * Assigned in onCreateView; every configura method reads it, so they all run from
     * onViewCreated and not earlier.
     */
    lateinit var binding: FragmentReportarReuniaoVisitantesBinding

    /**
     * Held in the companion, so both lists are shared by all instances of the fragment and outlive
     * its view; each adapter receives the id list alongside the user list, and every add to it is
     * guarded by a contains check.
     */
    companion object {
        var listaDeVisitantes = mutableListOf<Usuario>()
        var listaDeIDs = mutableListOf<Int>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = FragmentReportarReuniaoVisitantesBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each meeting visitor becomes a Usuario carrying only name, email and id, with blank
        // strings for a missing name or email; the contains checks skip entries the lists already
        // hold, which matters because the lists persist between views.
        if (reuniao != null && reuniao.listaVisitantes != null) {
            reuniao.listaVisitantes!!.forEach {
                val usuario = Usuario(it.usuario?.nome ?: "", null, it.usuario?.email ?: "", null, "", true, null, null, null, it.usuario?.id!!)
                if (!listaDeVisitantes.contains(usuario))
                    listaDeVisitantes.add(usuario)
                if (!listaDeIDs.contains(it.usuario!!.id))
                    listaDeIDs.add(it.usuario!!.id!!)
            }
        }

        configuraListaVisitantes()
        configuraVisibilidade()
        configuraBotaoSearch()
        configuraBotaoAdiciona()
    }

    /**
     * Both branches first make the description visible and then set it again, so the last
     * assignment wins: description when visitors exist, placeholder when none do. The add button
     * starts hidden, and only a search with no results shows it.
     */
    private fun configuraVisibilidade() {

        if (listaDeVisitantes.isNotEmpty()) {
            binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
            binding.txtDescricaoVisitantesAdicionados.text =
                getString(R.string.raportar_reuniao_visitante_adicionado)
            binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
            binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
        }
        else {
            binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
            binding.txtDescricaoVisitantesAdicionados.text =
                getString(R.string.raportar_reuniao_visitante_adicionado)
            binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
            binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
        }
        binding.bttadd.visibility = View.GONE
    }

    private fun configuraListaVisitantes() {
        val linearLayoutManager = LinearLayoutManager(requireContext())
        binding.recyclerVisitanteAdicionados.layoutManager = linearLayoutManager
        // Keeps up to 50 item views cached off screen before they go back to the recycled pool.
        binding.recyclerVisitanteAdicionados.setItemViewCacheSize(50)
        // The added list is always built with true as the third argument and search results with
        // false; the search listener is installed before this first adapter is attached.
        adapterVisitante = UsuarioAdapterVisitante(requireContext(),
            listaDeVisitantes, true, listaDeIDs) { adicionar: Boolean, usuarioClicado: Usuario ->
            configuraClickContainer(adicionar, usuarioClicado) }
        configuraPesquisa(adapterVisitante)
        binding.recyclerVisitanteAdicionados.adapter = adapterVisitante
    }

    /**
     * Callback from every adapter. adicionar true means a user was picked from search results: the
     * search is cleared and the user joins both lists. False removes the user from both lists and
     * from the shown adapter, then toggles placeholder and description by what is left.
     */
    private fun configuraClickContainer(adicionar: Boolean, usuarioClicado: Usuario) {
        if (adicionar) {
            // Clearing the query fires onQueryTextChange with an empty string, which switches to
            // the added list and sets queryZerada, so any search still in flight is dropped; the
            // adapter is rebuilt below once the user is in the list.
            binding.searchVisitantes.setQuery("", false)
            binding.searchVisitantes.clearFocus()
            hideKeyboard(requireContext(), binding.searchVisitantes)
            listaDeVisitantes.add(usuarioClicado)
            // A user without an id joins the visitor list but not the id list.
            if (usuarioClicado.id != null) {
                if (!listaDeIDs.contains(usuarioClicado.id))
                    listaDeIDs.add(usuarioClicado.id!!)
            }
            adapterVisitante = UsuarioAdapterVisitante(requireContext(),
                listaDeVisitantes, true, listaDeIDs) { adicionar: Boolean, usuarioClicado: Usuario ->
                    configuraClickContainer(
                        adicionar,
                        usuarioClicado
                    )
                }
            binding.recyclerVisitanteAdicionados.adapter = adapterVisitante
        }
        else {
            listaDeVisitantes.remove(usuarioClicado)
            // listaDeIDs holds Int values, so this removes by value, not by index; a null id
            // matches nothing and leaves the list as it is.
            listaDeIDs.remove(usuarioClicado.id)
            adapterVisitante.remove(usuarioClicado)
            if (listaDeVisitantes.isEmpty()) {
                binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
                binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
            }
            else {
                binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
                binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The add button appears only after a search with no results. The chain is: the dialog
     * collects name, email and contact; cadastrarVisitante registers the visitor for the selected
     * church with the stored token; getVisitante then fetches the stored user by email, whose id
     * goes into listaDeIDs.
     */
    private fun configuraBotaoAdiciona() {

        binding.bttadd.setOnClickListener {
            binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
            binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
            AdicionaVisitanteDialog(requireContext()).apply {
                configuraAdicao { nome, email, contato ->
                    val dialog = requireContext().indeterminateProgressDialog(getString(R.string.reportar_reuniao_adicionado_visitante))
                    celulaViewModel.cadastrarVisitante(
                        Prefs.idIgrejaSelecionada,
                        email,
                        nome,
                        contato,
                        Prefs.token) { code, erro ->
                        dialog.dismiss()
                        // Only a code of 200 counts as success and leads to the lookup by email.
                        if (code == 200) {
                            usuarioViewModel.getVisitante(email) {
                                // The fetched user must carry the same email that was registered;
                                // a missing or different result adds nothing and shows a dialog
                                // instead.
                                if (it != null && it.email == email) {
                                    binding.searchVisitantes.setQuery("", false)
                                    binding.searchVisitantes.clearFocus()
                                    hideKeyboard(requireContext(), binding.searchVisitantes)
                                    if (it.id != null) {
                                        if (!listaDeIDs.contains(it.id))
                                            listaDeIDs.add(it.id!!)
                                    }
                                    listaDeVisitantes.add(it)
                                    adapterVisitante = UsuarioAdapterVisitante(
                                        requireContext(),
                                        listaDeVisitantes,
                                        true,
                                        listaDeIDs
                                    ) { adicionar: Boolean, usuarioClicado: Usuario ->
                                        configuraClickContainer(adicionar, usuarioClicado)
                                    }
                                    binding.recyclerVisitanteAdicionados.adapter = adapterVisitante
                                    // Hidden once the new visitor is in the list; the next search
                                    // with an empty reply shows it again.
                                    binding.bttadd.visibility = android.view.View.GONE
                                }
                                else {
                                    CommonDialog(requireActivity()).apply {
                                        show(
                                            message = getString(R.string.cadastro_email_empty),
                                            positiveText = getString(R.string.entendi_common)
                                        )
                                    }
                                }
                                // Runs after either outcome, so the placeholder matches the list
                                // even when the lookup failed.
                                if (listaDeVisitantes.isEmpty()) {
                                    binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
                                    binding.txtDescricaoVisitantesAdicionados.visibility =
                                        View.GONE
                                } else {
                                    binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
                                    binding.txtDescricaoVisitantesAdicionados.visibility =
                                        View.VISIBLE
                                }
                            }
                        } else {
                            // The error is shown as given only when it is a String; any other
                            // value falls back to the generic message.
                            Toast.makeText(requireContext(), erro as? String ?: getString(R.string.ui_erro_descricao), Toast.LENGTH_SHORT).show()
                            // Nothing was added, so the empty search result shows its placeholder again.
                            binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
                            binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
                        }
                    }
                }
            }
        }

    }

    private fun configuraBotaoSearch() {

        // Tapping anywhere on the collapsed search view expands it, not only on its icon.
        binding.searchVisitantes.setOnClickListener {
            binding.searchVisitantes.isIconified = false
        }

        // The listener implements both the framework and AndroidX close interfaces, so it matches
        // either SearchView type. On close it restores the added visitors and returns false so the
        // search view still runs its default close handling.
        binding.searchVisitantes.setOnCloseListener(object : SearchView.OnCloseListener,
            androidx.appcompat.widget.SearchView.OnCloseListener {

            override fun onClose(): Boolean {

                adapterVisitante = UsuarioAdapterVisitante(context!!,
                    listaDeVisitantes, true, listaDeIDs) { adicionar: Boolean, usuarioClicado: Usuario ->
                    configuraClickContainer(adicionar, usuarioClicado) }
                binding.recyclerVisitanteAdicionados.adapter = adapterVisitante
                binding.txtDescricaoVisitantesAdicionados.text =
                    getString(R.string.raportar_reuniao_visitante_adicionado)
                if (listaDeVisitantes.isEmpty()) {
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

    /**
     * Each keystroke picks the list to show. Example: typing "ab" (2 characters) shows the added
     * visitors and hides the add button; typing "abc" (3) sends a search and shows the reply.
     */
    private fun configuraPesquisa(adapterVisitante: UsuarioAdapterVisitante) {
        binding.searchVisitantes.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener,
            SearchView.OnQueryTextListener {

            // Returning true marks submission as handled, so the search view runs no default
            // submit action; results come only from text changes.
            override fun onQueryTextSubmit(query: String?) = true

            override fun onQueryTextChange(query: String?): Boolean {
                // Updated on every keystroke so a pending search callback can tell whether the box
                // has been cut back to the added list since it was sent.
                queryZerada = query?.toList()?.size!! <= 2

                // Short queries show the visitors already added; longer ones search all users
                if (query?.toList()?.size!! <= 2) {
                    binding.txtDescricaoVisitantesAdicionados.text =
                        getString(R.string.raportar_reuniao_visitante_adicionado)
                    this@ReportarReuniaoVisitantesFragment.adapterVisitante = UsuarioAdapterVisitante(context!!,
                        listaDeVisitantes, true, listaDeIDs) { adicionar: Boolean, usuarioClicado: Usuario ->
                        configuraClickContainer(adicionar, usuarioClicado) }
                    binding.recyclerVisitanteAdicionados.adapter = this@ReportarReuniaoVisitantesFragment.adapterVisitante
                    binding.bttadd.visibility = View.GONE
                    if (listaDeVisitantes.isEmpty()) {
                        binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
                        binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
                    } else {
                        binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
                        binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
                    }
                } else {
                    binding.txtDescricaoVisitantesAdicionados.text =
                        getString(R.string.reportar_reuniao_todos_usuarios)
                    // The full query text is sent, and the reply is shown in an adapter built with
                    // false, the flag used only for search results.
                    usuarioViewModel.getVisitantes(query) {
                        // Results arrive asynchronously. If the box was cut to two characters or
                        // fewer meanwhile, queryZerada is true and this stale result is dropped, so
                        // it doesn't replace the list of added visitors.
                        if (!queryZerada && it != null) {
                            this@ReportarReuniaoVisitantesFragment.adapterVisitante = UsuarioAdapterVisitante(context!!,
                                it as MutableList<Usuario>, false, listaDeIDs) { adicionar: Boolean, usuarioClicado: Usuario ->
                                configuraClickContainer(adicionar, usuarioClicado) }
                            binding.recyclerVisitanteAdicionados.adapter = this@ReportarReuniaoVisitantesFragment.adapterVisitante
                            // An empty reply reveals the add button so a visitor who is not yet a
                            // user can be registered.
                            if (it.isEmpty()) {
                                binding.bttadd.visibility = View.VISIBLE
                                binding.txtNaoHaVisitantesAdicionados.visibility = View.VISIBLE
                                binding.txtDescricaoVisitantesAdicionados.visibility = View.GONE
                            } else {
                                binding.bttadd.visibility = View.GONE
                                binding.txtNaoHaVisitantesAdicionados.visibility = View.GONE
                                binding.txtDescricaoVisitantesAdicionados.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                return true
            }
        })

    }

    /**
     * Hides the soft keyboard for the window holding the given view; 0 passes no flags.
     */
    fun hideKeyboard(context: Context, editText: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

}
