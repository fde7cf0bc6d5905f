/*
 * Renders each kid of a fixed list as a card row for checkout and passes the kid to the wrapped
 * lambda when an enabled card is tapped. Binding resets the recycled row, fills name and age,
 * shows an icon for each flag that is set and loads the photo. It calls disableItem when the kid
 * has no photo, or has special needs with no description.
 */
package com.jalrevio.kids.ui.feature.checkout.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrevio.commons.extension.getDate
import com.jalrevio.commons.utils.ValidateDate
import com.jalrevio.kids.R
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.databinding.ItemKidsBinding
import java.util.Locale

class KidsCheckoutAdapter(
    private val listKidsToCheckin: List<Kid>,
    val context: Context,
    val onClickListener: OnClickListener
) : RecyclerView.Adapter<KidsCheckoutAdapter.MyViewHolder>() {

    /**
     * Wraps a lambda so the adapter can hand the tapped kid back to whoever created it.
     */
    class OnClickListener(
        val clickListener: (kid: Kid) -> Unit
    ) {
        fun onClick(kid: Kid) = clickListener(kid)
    }

    inner class MyViewHolder(val binding: ItemKidsBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = ItemKidsBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val kid = listKidsToCheckin[position]

        holder.binding.apply {

            // Hidden on every bind, so checkout rows never show the options menu.
            holder.binding.ivMenuOpcoes.visibility = View.GONE
            // A recycled row starts again enabled, white, with no icons, pending mark or photo.
            listOf(ivSpecialNeeds, ivFoodRestrictions, ivMedicalObservations, tvPending).forEach { it.visibility = View.GONE }
            cvPessoa.setCardBackgroundColor(ActivityCompat.getColor(context, com.jalrevio.old.R.color.white))
            cvPessoa.isEnabled = true
            // Clearing the Glide request keeps a previous kid's photo from staying in a row whose
            // kid has no image.
            Glide.with(context).clear(ivPerfilPhoto)

            // Null parts are dropped before joining, so a kid with only a first name gets no
            // trailing space.
            tvName.text = listOfNotNull(kid.name, kid.lastName).joinToString(" ")

            kid.birthDate?.let { birthtext ->
                val date = birthtext.getDate(context.getString(R.string.date_parse_format))
                val age = ValidateDate.calculateAge(date)
                val textPlural = context.getString(R.string.kids_age_years_plural)
                // Age 1 takes the singular string and any other age, 0 included, takes the plural.
                // The text is uppercased with Locale.ROOT, so age 3 gives "3 " followed by the
                // plural string in capitals.
                val ageLabel = if (age == 1) {
                    context.getString(R.string.kids_age_years_singular)
                } else {
                    textPlural
                }

                tvType.text = "$age $ageLabel".toUpperCase(Locale.ROOT)
            } ?: apply {
                holder.binding.tvType.text = ""
            }

            kid.specialNeeds?.let {
                if (it) {
                    ivSpecialNeeds.visibility = View.VISIBLE
                    // A kid flagged with special needs but no description is marked pending and
                    // cannot be selected.
                    if(kid.specialNeedsDescription.isNullOrBlank()){
                        disableItem(holder, this@KidsCheckoutAdapter)
                    }
                }
            }

            kid.foodRestriction?.let {
                if (it.isNotBlank()) {
                    ivFoodRestrictions.visibility = View.VISIBLE
                }
            }

            kid.medicalObservations?.let {
                if (it.isNotBlank()) {
                    ivMedicalObservations.visibility = View.VISIBLE
                }
            }

            kid.image?.let { image ->
                Glide.with(context).load(image.url).into(ivPerfilPhoto)
            } ?: apply {
                disableItem(holder, this@KidsCheckoutAdapter)
            }

            cvPessoa.setOnClickListener {
                // The enabled state is checked at tap time, so rows disabled during this bind
                // never reach the listener.
                if (cvPessoa.isEnabled) {
                    onClickListener.onClick(kid)
                }
            }


        }
    }

    // Shows the item as pending and blocks its selection
    private fun disableItem(holder: MyViewHolder, adapter: KidsCheckoutAdapter) {
        holder.binding.apply {
            tvPending.visibility = View.VISIBLE
            cvPessoa.setCardBackgroundColor(
                ActivityCompat.getColor(
                    adapter.context,
                    com.jalrevio.old.R.color.gray
                )
            )
            cvPessoa.isEnabled = false
        }
    }

    override fun getItemCount(): Int {
        return listKidsToCheckin.size
    }
}
