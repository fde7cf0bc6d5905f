/*
 * Binds a fixed list of Oracao to item rows and routes taps to the two lambdas the screen passes
 * in. Whether a row belongs to the member is decided against Prefs.user each time the row is
 * bound.
 */
package com.jalrevio.prayer.redesign

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrevio.old.activities.oracoes.Oracao
import com.jalrevio.old.utils.Prefs
import com.jalrevio.prayer.databinding.ItemOracaoBinding

/**
 * The prayer wall's rows: motive, text, name, image and the praying and comment counts. A tap
 * opens the request; the options icon shows on the signed-in member's own requests.
 */
class OracoesAdapter(
    private val oracoes: List<Oracao>,
    private val onClick: (Oracao) -> Unit,
    private val onOptions: (Oracao) -> Unit
) : RecyclerView.Adapter<OracoesAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemOracaoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemOracaoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val oracao = oracoes[position]
        with(holder.binding) {
            // An empty or missing motive hides its whole block.
            layoutMotivo.visibility = if (oracao.motivo.isNullOrEmpty()) View.GONE else View.VISIBLE
            motivoOracao.text = oracao.motivo
            this.oracao.text = oracao.mensagem
            nome.text = oracao.nome
            // Counts are list sizes; a null list shows 0.
            numeroDeCurtida.text = (oracao.orando?.size ?: 0).toString()
            numeroDeMensagens.text = (oracao.mensagens?.size ?: 0).toString()
            // Without an image the card is hidden; with one, Glide crops it and shows the gradient
            // while loading.
            if (oracao.imageName.isNullOrEmpty()) {
                cardImage.visibility = View.GONE
            } else {
                cardImage.visibility = View.VISIBLE
                Glide.with(imagem).load(oracao.imageName).centerCrop()
                    .placeholder(com.jalrevio.ui.R.drawable.bg_gradiente_mural_oracao).into(imagem)
            }
            // The null check matters: with no signed-in user and a null idUsuario, both sides
            // would be null and the ids would match.
            val own = Prefs.user != null && Prefs.user?.id == oracao.idUsuario
            opcoesOracao.visibility = if (own) View.VISIBLE else View.GONE
            // Listeners are set again on every bind, because holders are reused for other rows.
            opcoesOracao.setOnClickListener { onOptions(oracao) }
            root.setOnClickListener { onClick(oracao) }
        }
    }

    override fun getItemCount() = oracoes.size
}
