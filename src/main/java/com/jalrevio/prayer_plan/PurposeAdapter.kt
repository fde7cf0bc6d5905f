/*
 * Turns a list of Purpose into cards. When carousel is on, one extra position past the end of the
 * list binds as the card that adds a purpose. The same holder layout serves both kinds of card by
 * switching cardLayout and newItemLayout. Every bind therefore sets both visibilities and both
 * listeners, so a recycled view never keeps the other kind's state.
 */
package com.jalrevio.prayer_plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.PurposeItemBinding

/**
 * Purpose cards: title, day n of N (or finished), progress and the reminder icon. A tap opens the
 * purpose, a long press its options. As a carousel (the home's horizontal list) the cards have a
 * fixed width and a last card adds a purpose.
 */
class PurposeAdapter(
    private val purposes: List<Purpose>,
    private val carousel: Boolean,
    private val onClick: (Purpose) -> Unit,
    private val onOptions: (Purpose) -> Unit,
    private val onNew: () -> Unit = {}
) : RecyclerView.Adapter<PurposeAdapter.ViewHolder>() {

    class ViewHolder(val binding: PurposeItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = PurposeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        /**
         * Carousel cards replace the inflated width with plano_card_width; vertical lists keep the
         * layout's own width.
         */
        if (carousel) binding.root.layoutParams.width = parent.resources.getDimensionPixelSize(R.dimen.plano_card_width)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        // getOrNull turns the position just past the last purpose (purposes.size, the extra
        // carousel slot) into null, and null marks the card that adds a purpose.
        val purpose = purposes.getOrNull(position)
        binding.cardLayout.visibility = if (purpose == null) View.GONE else View.VISIBLE
        binding.newItemLayout.visibility = if (purpose == null) View.VISIBLE else View.GONE
        if (purpose == null) {
            binding.root.setOnClickListener { onNew() }
            // Clearing the long-click listener stops a recycled purpose card from carrying its
            // options action onto the add card.
            binding.root.setOnLongClickListener(null)
            return
        }
        val context = binding.root.context
        binding.purposeTitle.text = purpose.titulo
        // A finished purpose shows plano_concluido instead of the day count; otherwise diaAtual 3
        // and dias 7 fill plano_dia_de as 3 of 7.
        binding.purposeDays.text = if (purpose.finalizado) context.getString(R.string.plano_concluido)
        else context.getString(R.string.plano_dia_de, purpose.diaAtual, purpose.dias)
        binding.progressBar.progress = purpose.progresso
        binding.progressText.text = context.getString(R.string.plano_progresso, purpose.progresso)
        binding.notificationIcon.visibility = if (purpose.lembrete) View.VISIBLE else View.GONE
        binding.root.setOnClickListener { onClick(purpose) }
        binding.root.setOnLongClickListener {
            onOptions(purpose)
            true
        }
    }

    // For example, 4 purposes give 5 positions in the carousel and 4 otherwise.
    override fun getItemCount() = purposes.size + if (carousel) 1 else 0
}
