/*
 * Event detail screen. carregar fetches the event by the Int extra "externalId" and fetches the
 * member's tickets only once the event has loaded. ingressos keeps the latest ticket list so the
 * chooser receives it. Renaming a ticket holder goes through EditarUtilizadorFragment, whose
 * onFinish callback updates the adapter in place. Choosing tickets needs a token and starts
 * EscolhaIngressosActivity for a result; RESULT_OK reloads everything.
 */
package com.jalrevio.events

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.commons.extension.formatShownDateTime
import com.jalrevio.events.databinding.ActivityEventoBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.eventos.EditarUtilizadorFragment
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.EventoViewModel
import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.old.activities.eventos.ingresso.IngressosAdapter
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import org.jetbrains.anko.startActivityForResult

/**
 * One event (extra "externalId", its id: from the home screen, the events list or a push): name,
 * date, place and description, the member's tickets, each holder renamable, and the button to
 * choose tickets. After a registration the event and the tickets are loaded again.
 */
class EventoActivity : BaseActivity() {
    private val eventoViewModel: EventoViewModel by viewModels()
    private lateinit var binding: ActivityEventoBinding
    /**
     * Null until the event loads, or after a failed load; escolherIngressos does nothing while it
     * is null.
     */
    private var evento: Evento? = null
    /**
     * The latest ticket list, kept in step with the adapter by renomeado and passed to the chooser
     * as an ArrayList.
     */
    private var ingressos: List<Ingresso> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.evento_titulo))

        binding.recyclerIngressos.layoutManager = LinearLayoutManager(this)
        binding.btnIngressos.setOnClickListener { escolherIngressos() }
        // Loading starts on every creation, recreation included. A rename dialog that survived
        // recreation still holds the old activity's callback, so it is then found by its tag and
        // its onFinish is pointed at this instance's renomeado.
        carregar()
        (supportFragmentManager.findFragmentByTag("editarUtilizador") as? EditarUtilizadorFragment)
            ?.let { it.onFinish = renomeado(it.ingresso) }
    }

    private fun carregar() {
        // With no extra the id is 0, and the request is still made.
        val id = intent.getIntExtra("externalId", 0)
        eventoViewModel.getEvento(id) { evento ->
            binding.progress.visibility = View.GONE
            this.evento = evento
            // The error text and the tickets button never show together: a failed load shows the
            // error and hides the button.
            binding.textErro.visibility = if (evento == null) View.VISIBLE else View.GONE
            binding.btnIngressos.visibility = if (evento == null) View.GONE else View.VISIBLE
            if (evento != null) {
                binding.nome.text = evento.nome
                binding.data.text = evento.dataInicio?.formatShownDateTime(this)
                binding.local.text = evento.local
                // Renders the description's HTML markup; a null description renders as empty.
                binding.descricao.text = Html.fromHtml(evento.descricao ?: "")
                // Tickets are requested only after the event has loaded, with the same id.
                eventoViewModel.getIngressos(id) { mostrarIngressos(it) }
            }
        }
    }

    private fun mostrarIngressos(lista: List<Ingresso>) {
        ingressos = lista
        // The heading hides when the member has no tickets, but the empty list is still set in a
        // new adapter.
        binding.tituloIngressos.visibility = if (lista.isEmpty()) View.GONE else View.VISIBLE
        // The adapter gets a mutable copy, which renomeado edits in place; the click's second
        // argument is not used here.
        val adapter = IngressosAdapter(lista.toMutableList()) { ingresso, _ -> editar(ingresso) }
        binding.recyclerIngressos.adapter = adapter
    }

    /**
     * Suppose the ticket with id 7 sits in row 2 and is renamed. The dialog calls renomeado's
     * lambda with the new name. The lambda finds row 2 by that id and replaces it with a copy
     * holding the new holder. It then refreshes ingressos and redraws only row 2. The ticket must
     * still be in the adapter's list when the name comes back.
     */
    private fun editar(ingresso: Ingresso) {
        // The tag is what lets onCreate find this dialog again after recreation.
        EditarUtilizadorFragment.getInstance(ingresso, renomeado(ingresso)).show(supportFragmentManager, "editarUtilizador")
    }

    /** Shows the ticket's new holder in the list, which a recreated screen has loaded again. */
    private fun renomeado(ingresso: Ingresso): (String) -> Unit = { nome ->
        val adapter = binding.recyclerIngressos.adapter as IngressosAdapter
        val position = adapter.ingressos.indexOfFirst { it.id == ingresso.id }
        adapter.ingressos[position] = ingresso.copy(utilizador = nome)
        ingressos = adapter.ingressos.toList()
        adapter.notifyItemChanged(position)
    }

    private fun escolherIngressos() {
        // Without a loaded event the button does nothing.
        val evento = evento ?: return
        // A null or blank token means nobody is signed in, and only a toast appears.
        if (Prefs.token.isNullOrBlank()) {
            Toast.makeText(this, R.string.evento_login_necessario, Toast.LENGTH_SHORT).show()
        } else {
            // The chooser receives the event and a copy of the current tickets; its result is
            // matched by ESCOLHA_INGRESSOS in onActivityResult.
            startActivityForResult<EscolhaIngressosActivity>(
                ESCOLHA_INGRESSOS,
                "evento" to evento,
                "ingressos" to ArrayList(ingressos)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the chooser reloads the event and its tickets; a cancel leaves
        // the screen as it is.
        if (requestCode == ESCOLHA_INGRESSOS && resultCode == Activity.RESULT_OK) carregar()
    }

    private companion object {
        const val ESCOLHA_INGRESSOS = 444
    }
}
