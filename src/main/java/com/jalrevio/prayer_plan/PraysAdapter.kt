/*
 * Binds a fixed list of Oracao items to prays_item rows. Each row shows the motive or a fallback
 * text, the message, the requester's name and how many people are in orando, and a tap hands that
 * row's own item to onClick.
 */
package com.jalrevio.prayer_plan

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.PraysItemBinding
import com.jalrevio.old.activities.oracoes.Oracao

/** The church's prayer requests on the plan's home: motive, text, who asked and how many pray. */
class PraysAdapter(
    private val prays: List<Oracao>,
    private val onClick: (Oracao) -> Unit
) : RecyclerView.Adapter<PraysAdapter.ViewHolder>() {

    class ViewHolder(val binding: PraysItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(PraysItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pray = prays[position]
        with(holder.binding) {
            // A null motivo and an empty one both fall back to plano_pedido_sem_motivo.
            prayTopic.text = pray.motivo?.takeIf { it.isNotEmpty() } ?: root.context.getString(R.string.plano_pedido_sem_motivo)
            prayDescription.text = pray.mensagem
            prayLeader.text = pray.nome
            // A null orando list counts as zero.
            numberLikes.text = (pray.orando?.size ?: 0).toString()
            root.setOnClickListener { onClick(pray) }
        }
    }

    override fun getItemCount() = prays.size
}
