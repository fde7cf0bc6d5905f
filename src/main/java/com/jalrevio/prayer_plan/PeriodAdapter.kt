/*
 * Shows the period choices and tracks a single selected value. Setting selected rebinds every row,
 * and each row marks itself selected when its days equal that value.
 */
package com.jalrevio.prayer_plan

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.PeriodItemBinding

/** The periods to choose, in days; a tap selects one (shown selected) and reports it. */
class PeriodAdapter(
    val periods: List<Int>,
    private val onChosen: (Int) -> Unit
) : RecyclerView.Adapter<PeriodAdapter.ViewHolder>() {

    /** The chosen period's days, or null. */
    var selected: Int? = null
        /**
         * The whole list is redrawn because the rows of the old and new selection are not tracked.
         */
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(val binding: PeriodItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(PeriodItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val days = periods[position]
        holder.binding.period.text = days.toString()
        holder.binding.timeIndicator.setText(R.string.plano_dias)
        /**
         * Selection is by value, so equal day counts in periods would all show selected.
         */
        holder.binding.root.isSelected = days == selected
        holder.binding.root.setOnClickListener {
            // Setting selected redraws the rows before the caller hears of the choice.
            selected = days
            onChosen(days)
        }
    }

    override fun getItemCount() = periods.size
}
