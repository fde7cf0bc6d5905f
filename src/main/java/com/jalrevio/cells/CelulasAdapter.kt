/*
 * Feeds a RecyclerView a mixed list of cell cards, section titles, placeholders and a study button
 * row. Items go into celulas through add, but every position-based callback reads the separate
 * snapshot celulasMostrar, which filter rebuilds without touching celulas. getItemViewType returns
 * a layout resource id, onCreateViewHolder switches on that id to pick the binding and holder
 * subtype, and onBindViewHolder casts the item back to the matching type. context and
 * clickListener are lateinit and must be assigned before the first cell or study row is bound.
 */
package com.jalrevio.cells

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jalrevio.cells.databinding.ItemTagCelulaBinding
import com.jalrevio.commons.extension.mapIntToDiaPluralAbreviado
import com.jalrevio.old.R
import com.jalrevio.old.activities.celula.CelulasItemRecycler
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.databinding.EstudoCelulaBinding
import com.jalrevio.old.databinding.ImagemPlaceholderBinding
import com.jalrevio.old.databinding.ItemCelulaBinding
import com.jalrevio.old.databinding.TituloCelulaBinding
import com.jalrevio.old.databinding.TituloPlaceholderBinding
import com.jalrevio.old.utils.Prefs

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.jetbrains.anko.AnkoLogger

class CelulasAdapter : RecyclerView.Adapter<CelulasAdapter.ThisViewHolder>(), AnkoLogger {
    lateinit var context: Context
    val celulas = mutableListOf<CelulasItemRecycler>()
    /**
     * Snapshot used for the count, view types and binding. It is replaced, never mutated, on add,
     * removeAll and filter, each followed by notifyDataSetChanged, so positions match what the
     * RecyclerView was last told.
     */
    private var celulasMostrar = celulas.toList()
    /**
     * Receives ClickCelula when a cell card is tapped and ClickEstudo when the study button is
     * tapped; reading it before assignment throws.
     */
    lateinit var clickListener: (clickListener: ClickListenerHandler) -> Unit

    open class ClickListenerHandler {
        data class ClickCelula(val celula: Celula) : ClickListenerHandler ()
        class ClickEstudo() : ClickListenerHandler ()
    }

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can switch on the same
     * constants; the when has no else, so it must list every subtype used here.
     */
    override fun getItemViewType(position: Int): Int {
        return when (celulasMostrar[position]) {
            is CelulasItemRecycler.CelulaRecycler -> R.layout.item_celula
            is CelulasItemRecycler.Titulo -> R.layout.titulo_celula
            is CelulasItemRecycler.TituloPlaceHolder -> R.layout.titulo_placeholder
            is CelulasItemRecycler.ImagemPlaceHolder -> R.layout.imagem_placeholder
            is CelulasItemRecycler.Estudos -> R.layout.estudo_celula
        }
    }

    fun add(item: CelulasItemRecycler) {
        celulas.add(item)
        // Resetting the snapshot from the full list discards any active filter, so a query applied
        // earlier stops hiding items after an add.
        celulasMostrar = celulas.toList()
        notifyDataSetChanged()
    }

    fun removeAll() {
        // Removing the list's own contents leaves celulas empty.
        celulas.removeAll(celulas)
        celulasMostrar = celulas.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = celulasMostrar.size

    /**
     * Each holder subtype was chosen from the same position's item in getItemViewType, which is
     * why the casts below match that item's type.
     */
    override fun onBindViewHolder(holder: ThisViewHolder, position: Int) {
        when (holder) {
            is ThisViewHolder.TitleViewHolder -> holder.bind(celulasMostrar[position] as CelulasItemRecycler.Titulo)
            is ThisViewHolder.EstudoViewHolder -> holder.bind(clickListener)
            is ThisViewHolder.PlaceHolderTituloViewHolder -> holder.bind(celulasMostrar[position] as CelulasItemRecycler.TituloPlaceHolder)
            is ThisViewHolder.PlaceHolderImagemViewHolder -> holder.bind()
            is ThisViewHolder.CelulasViewHolder -> {
                holder.bind(
                    celulasMostrar[position] as CelulasItemRecycler.CelulaRecycler,
                    context,
                    clickListener
                )
            }
        }
    }

    /**
     * Only CelulaRecycler entries are tested; titles, placeholders and study rows always pass, so
     * a title stays visible even when every cell under it is filtered out. Example: query "cen"
     * keeps a cell whose bairro is "Centro" even if its name and categories don't match. An empty
     * query restores the full list.
     */
    fun filter(query: String) {
        celulasMostrar = if (query.isNotEmpty()) {
            celulas.mapNotNull { celula: CelulasItemRecycler ->
                when (celula) {
                    is CelulasItemRecycler.CelulaRecycler -> {
                        val nome: String? = celula.celula.nome
                        // Null category or address lists become empty lists and null names or
                        // bairros are dropped, so only strings that are present are matched,
                        // case-insensitively.
                        val categorias = celula.celula.categorias?.mapNotNull { it.nome } ?: emptyList()
                        val bairros = celula.celula.enderecos?.mapNotNull { it.bairro } ?: emptyList()

                        // nome is nullable, so comparing with true counts a missing name as no
                        // match instead of failing.
                        if (nome?.contains(query, ignoreCase = true) == true ||
                            categorias.any { it.contains(query, ignoreCase = true) } ||
                            bairros.any { it.contains(query, ignoreCase = true) }
                        ) {
                            celula
                        } else {
                            null
                        }
                    }
                    else -> celula
                }
            }
        } else {
            celulas.toList()
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ThisViewHolder {
        return when (viewType) {
            R.layout.item_celula -> {
                val binding = ItemCelulaBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ThisViewHolder.CelulasViewHolder(binding)
            }
            R.layout.titulo_celula ->  {
                val binding = TituloCelulaBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ThisViewHolder.TitleViewHolder(binding)
            }
            R.layout.titulo_placeholder -> {
                val binding = TituloPlaceholderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ThisViewHolder.PlaceHolderTituloViewHolder(binding)
            }
            R.layout.imagem_placeholder -> {
                val binding = ImagemPlaceholderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ThisViewHolder.PlaceHolderImagemViewHolder(binding)
            }
            R.layout.estudo_celula-> {
                val binding = EstudoCelulaBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ThisViewHolder.EstudoViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Invalid ViewType Provided")
        }
    }

    /**
     * Being sealed lets the when in onBindViewHolder cover every holder without an else branch.
     */
    sealed class ThisViewHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        class TitleViewHolder(val binding: TituloCelulaBinding) : ThisViewHolder(binding) {
            fun bind(titulo: CelulasItemRecycler.Titulo) {
                binding.titulo.text = titulo.titulo
            }
        }

        class EstudoViewHolder(val binding: EstudoCelulaBinding) : ThisViewHolder(binding) {
            /**
             * The listener is set again on each bind, replacing the one left on a recycled holder.
             */
            fun bind(clickListener: (ClickListenerHandler) -> Unit) {
                binding.button.setOnClickListener {
                    clickListener(ClickListenerHandler.ClickEstudo())
                }
            }
        }

        class PlaceHolderImagemViewHolder(val binding: ImagemPlaceholderBinding) : ThisViewHolder(binding) {
            fun bind() {
            }
        }

        class PlaceHolderTituloViewHolder(val binding: TituloPlaceholderBinding) : ThisViewHolder(binding) {
            fun bind(titulo: CelulasItemRecycler.TituloPlaceHolder) {
                binding.placeholderText.text = titulo.titulo
            }
        }

        class CelulasViewHolder(val binding: ItemCelulaBinding) : ThisViewHolder(binding) {
            fun bind(
                celulaRecycler: CelulasItemRecycler.CelulaRecycler,
                context: Context,
                clickListener: (clickListener: ClickListenerHandler) -> Unit
            ) {
                val celula = celulaRecycler.celula

                // With a null url Glide shows the placeholder drawable; RoundedCorners(10) rounds
                // the loaded bitmap's corners by 10 pixels.
                Glide.with(context)
                    .load(celula.image?.url)
                    .placeholder(R.drawable.placeholder_celula)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                    .into(binding.imagem)

                binding.titulo.text = celula.nome
                // Only the first meeting is shown. A meeting with a start time yields "day,
                // separator, time"; without a start time only the day label; no meetings, or a
                // null list, yields an empty string.
                binding.dataHora.text = celula.reunioes?.takeIf { it.isNotEmpty() }?.firstOrNull()?.let {
                    val dia: String = mapIntToDiaPluralAbreviado(it.diaDaSemana, context).toString()

                    it.horarioInicio?.let { horario ->
                        var horaFormat =
                            SimpleDateFormat(context.getString(R.string.hora_format))
                        // Formatting in UTC renders the stored time by its UTC clock value rather
                        // than shifting it to the device's time zone.
                        horaFormat.timeZone = TimeZone.getTimeZone("UTC")

                        "$dia ${context.getString(R.string.evento_sep_time)} ${horaFormat.format(horario)}"
                    } ?: dia
                } ?: ""

                // post defers the work until after layout, so lineCount reflects how the title
                // wrapped: a two-line title leaves one row of tags, otherwise two. All tag
                // building below also runs in this deferred block.
                binding.titulo.post {
                    binding.layoutTags.maxLines =
                        if (binding.titulo.lineCount == 2) 1 else 2

                // Holders are recycled, so without clearing, tags from previously bound cells
                // would pile up.
                binding.layoutTags.removeAllViews()

                val categorias = celula.categorias?.map { it.nome } ?: emptyList()
                categorias.forEach { categoria ->
                    ItemTagCelulaBinding.inflate(LayoutInflater.from(context)).apply {
                        // Drawable alpha runs from 0 to 255, so the tag background is drawn mostly
                        // transparent behind the text.
                        textTag.background.alpha = 39
                        textTag.text = categoria
                        binding.layoutTags.addView(this.root)
                    }
                }

                // The address tag is added only when the address list is non-empty and
                // flagExibirEndereco is true; only the first address is used.
                celula.enderecos?.takeIf { it.isNotEmpty() }
                    ?.takeIf { celula.flagExibirEndereco == true && celula.flagExibirEndereco == true }
                    ?.get(0)?.let { endereco ->
                        val primeiroLocal =
                            if (Prefs.infoIgreja?.pais == "BR") celula.enderecos!![0].bairro else endereco.cidade

                        // A null or empty bairro or city adds no tag rather than an empty chip.
                        if (!primeiroLocal.isNullOrEmpty()) {
                            ItemTagCelulaBinding.inflate(LayoutInflater.from(context)).apply {
                                textTag.background.alpha = 39
                                textTag.text = primeiroLocal
                                binding.layoutTags.addView(this.root)
                            }
                        }
                    }
                    }

                // Tapping anywhere on the card reports this cell; the listener is reassigned on
                // every bind so a recycled card never reports its previous cell.
                binding.root.setOnClickListener {
                    clickListener(ClickListenerHandler.ClickCelula( celula))
                }
            }
        }
    }
}
