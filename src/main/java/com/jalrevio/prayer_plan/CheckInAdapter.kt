/*
 * Lists check-ins as timeline entries, filling each with its day and with the date passed through
 * shownDate.
 */
package com.jalrevio.prayer_plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.CheckinItemBinding

/** A purpose's check-ins on a timeline: the day and its date; the line joins each to the next. */
class CheckInAdapter(private val checkIns: List<CheckIn>) : RecyclerView.Adapter<CheckInAdapter.ViewHolder>() {

    class ViewHolder(val binding: CheckinItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(CheckinItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val checkIn = checkIns[position]
        val context = holder.binding.root.context
        /**
         * The day number fills the string's placeholder.
         */
        holder.binding.checkInTitle.text = context.getString(R.string.plano_checkin_dia, checkIn.dia)
        holder.binding.checkInDescription.text = context.getString(R.string.plano_checkin_data, shownDate(checkIn.data))
        /**
         * The connector is hidden on the last row, and INVISIBLE keeps its space so rows stay
         * aligned. With three check-ins, positions 0 and 1 show it and position 2 does not.
         */
        holder.binding.lineLayout.visibility = if (position == checkIns.lastIndex) View.INVISIBLE else View.VISIBLE
    }

    override fun getItemCount() = checkIns.size
}
