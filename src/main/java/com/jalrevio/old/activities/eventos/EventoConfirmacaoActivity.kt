/*
 * Reads the event and its tickets from the starting Intent and closes at once if either is missing
 * or of another type. Otherwise it fills the header and a list of tickets. The only action, the
 * done button, just closes the screen.
 */
package com.jalrevio.old.activities.eventos

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.commons.extension.formatShownDateTime
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.R
import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.old.activities.eventos.ingresso.IngressosAdapter
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.databinding.ActivityEventoConfirmacaoBinding

/** After a registration or payment: the event and the tickets issued, with their holders. */
class EventoConfirmacaoActivity : BaseActivity() {
    private lateinit var binding: ActivityEventoConfirmacaoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventoConfirmacaoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.evento_confirmacao_titulo))

        val evento = intent.getSerializableExtra("evento") as? Evento
        // The cast is unchecked: at run time only the outer List type is tested, not its elements.
        @Suppress("UNCHECKED_CAST")
        val ingressos = intent.getSerializableExtra("ingressos") as? List<Ingresso>
        // Both extras are required; return after finish keeps the views from being filled with
        // nothing.
        if (evento == null || ingressos == null) {
            finish()
            return
        }
        binding.nomeEvento.text = evento.nome
        // Left empty when the event has no start.
        binding.dataEvento.text = evento.dataInicio?.formatShownDateTime(this)
        binding.localEvento.text = evento.local
        binding.recyclerIngressos.layoutManager = LinearLayoutManager(this)
        // A mutable copy, because the adapter takes a MutableList.
        binding.recyclerIngressos.adapter = IngressosAdapter(ingressos.toMutableList())
        binding.btnConcluir.setOnClickListener { finish() }
    }
}
