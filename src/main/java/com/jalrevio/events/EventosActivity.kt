/*
 * Lists the church's events in a RecyclerView. The list is requested once, in onCreate. When the
 * answer arrives the spinner goes away, an empty or failed result shows the empty text, and the
 * adapter is set.
 */
package com.jalrevio.events

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.events.databinding.ActivityEventosBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.EventoViewModel
import com.jalrevio.old.activities.eventos.mostrar
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.databinding.ItemEventoBinding
import org.jetbrains.anko.startActivity

/** The church's events (the home menu's events items); a tap opens the event. */
class EventosActivity : BaseActivity() {
    private val eventoViewModel: EventoViewModel by viewModels()
    private lateinit var binding: ActivityEventosBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.eventos_titulo))

        binding.recyclerEventos.layoutManager = LinearLayoutManager(this)
        // Requested only in onCreate, so the list does not refresh when returning from an event.
        eventoViewModel.getEventos(null, null) { eventos ->
            binding.progress.visibility = View.GONE
            // A null result is treated like an empty one: the empty text shows and the adapter
            // gets an empty list.
            binding.textVazio.visibility = if (eventos.isNullOrEmpty()) View.VISIBLE else View.GONE
            binding.recyclerEventos.adapter = EventosAdapter(eventos ?: listOf())
        }
    }

    /**
     * Inner, so it can use the activity's layoutInflater and startActivity.
     */
    private inner class EventosAdapter(val eventos: List<Evento>) : RecyclerView.Adapter<EventoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            EventoViewHolder(ItemEventoBinding.inflate(layoutInflater, parent, false))

        override fun getItemCount() = eventos.size

        /**
         * The shared mostrar extension binds each row; its click opens EventoActivity with the
         * event's id as the Int extra that screen reads.
         */
        override fun onBindViewHolder(holder: EventoViewHolder, position: Int) =
            holder.binding.mostrar(eventos[position]) { startActivity<EventoActivity>("externalId" to it.id) }
    }

    private class EventoViewHolder(val binding: ItemEventoBinding) : RecyclerView.ViewHolder(binding.root)
}
