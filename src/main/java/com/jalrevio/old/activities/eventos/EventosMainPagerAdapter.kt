/*
 * Serves a fixed event list to a ViewPager, and each page's key object is its inflated view. The
 * shared mostrar extension fills each card, so the pager and the events list show an event the
 * same way.
 */
package com.jalrevio.old.activities.eventos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.jalrevio.commons.extension.formatShownDateTime
import com.jalrevio.old.databinding.ItemEventoBinding

/** The home screen's pages of events: name, date and place; a tap calls onClick with the event. */
class EventosMainPagerAdapter(
    private val context: Context,
    private val eventos: List<Evento>,
    private val onClick: (Evento) -> Unit
) : PagerAdapter() {

    override fun getCount(): Int = eventos.size

    /**
     * instantiateItem returns the root view as the page's key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding = ItemEventoBinding.inflate(LayoutInflater.from(context), container, false)
        binding.mostrar(eventos[position]) { onClick(it) }
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the same view that instantiateItem added.
        container.removeView(obj as View)
    }
}

/** Fills an event's card (a page of the home pager or a row of the events list). */
fun ItemEventoBinding.mostrar(evento: Evento, onClick: (Evento) -> Unit) {
    nome.text = evento.nome
    data.text = evento.dataInicio?.formatShownDateTime(root.context)
    local.text = evento.local
    // A null or blank place hides the row instead of leaving an empty gap.
    local.visibility = if (evento.local.isNullOrBlank()) View.GONE else View.VISIBLE
    root.setOnClickListener { onClick(evento) }
}
