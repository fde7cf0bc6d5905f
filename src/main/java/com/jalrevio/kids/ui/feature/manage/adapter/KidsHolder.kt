/*
 * Shows one child row in the manage list and opens an options sheet for that child. bind fills the
 * row through setupData and then sets the menu listener. The sheet can open the child's
 * registration screen. Only for a kid found in checkinList can it also open the checkout info
 * screen. Both screens get the Kid under the "kid" extra.
 */
package com.jalrevio.kids.ui.feature.manage.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrevio.kids.R
import com.jalrevio.kids.common.KidsUtils
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.databinding.ItemKidsBinding
import com.jalrevio.kids.ui.feature.checkout.presentation.CheckoutInfoActivity
import com.jalrevio.kids.ui.feature.register_kid.presentation.RegisterKidActivity

/**
 * Uses the same ItemKidsBinding layout as ResponsibleHolder, and ManageAdapter creates this holder
 * for every view type except ResponsibleHolder.VIEW_TYPE.
 */
class KidsHolder(val view: ItemKidsBinding) : RecyclerView.ViewHolder(view.root) {

    /**
     * A recycled row gets a new click listener here, and that listener holds the current kid in
     * place of the previous one.
     */
    fun bind(context: Context, kid: Kid, checkinList: List<Kid>) {
        setupData(kid, context)
        setupOptionsClickListener(context, kid, checkinList)
    }

    private fun setupOptionsClickListener(context: Context, kid: Kid, checkinList: List<Kid>) {
        view.ivMenuOpcoes.setOnClickListener {
            // A new KidsUtils is built on each tap, using the context given to bind.
            val utils = KidsUtils(context)

            // contains compares by Kid's equals, so the kid must equal an element of checkinList
            // to count as checked in.
            if (checkinList.contains(kid)) {
                // For a checked-in kid, the first two actions open the registration and checkout
                // info screens, and the third action is null.
                utils.kidBottomSheet(
                    context.getString(R.string.kids_btmsheet_viewchildprofile),
                    context.getString(R.string.kids_btmsheet_viewcheckindetails),
                    context.getString(R.string.kids_btmsheet_viewattendancehistory),
                    {
                        // The kid travels under the "kid" extra, as Kid is Serializable.
                        ContextCompat.startActivity(context, Intent(context, RegisterKidActivity::class.java)
                            .apply { putExtra("kid", kid) }, null)
                    },
                    {
                        // Opens the checkout info screen with the same "kid" extra as the
                        // registration screen.
                        ContextCompat.startActivity(context, Intent(context, CheckoutInfoActivity::class.java)
                            .apply { putExtra("kid", kid) }, null)
                    },
                    null
                )
            } else {
                // For a kid not checked in, only the first action is given, and the other two are
                // null.
                utils.kidBottomSheet(
                    context.getString(R.string.kids_btmsheet_viewchildprofile),
                    context.getString(R.string.kids_btmsheet_viewcheckindetails),
                    context.getString(R.string.kids_btmsheet_viewattendancehistory),
                    {
                        ContextCompat.startActivity(context, Intent(context, RegisterKidActivity::class.java)
                            .apply { putExtra("kid", kid) }, null)
                    },
                    null,
                    null
                )
            }
        }
    }

    /**
     * Returns Unit when the kid has no image and otherwise returns the result of Glide's into();
     * bind ignores the return value.
     */
    fun setupData(kid: Kid, context: Context): Any {
        // A recycled row starts again with no icons, no pending mark and no photo.
        listOf(view.ivSpecialNeeds, view.ivFoodRestrictions, view.ivMedicalObservations, view.tvPending)
            .forEach { it.visibility = View.GONE }
        // Clearing cancels any load still pending for the kid this row showed before, so that
        // photo cannot appear on the new kid.
        Glide.with(context).clear(view.ivPerfilPhoto)
        // With a null lastName only the name shows. For name "Ana" and lastName null the result is
        // "Ana".
        view.tvName.text = if (kid.lastName != null) "${kid.name} ${kid.lastName}" else kid.name
        view.tvType.text = context.getString(R.string.kids_manager_child).uppercase()

        // specialNeeds is compared with true, so a null value counts the same as false.
        if (kid.specialNeeds == true) {
            view.ivSpecialNeeds.visibility = View.VISIBLE

            // Special needs that are flagged but have a blank description mark the row as pending.
            if (kid.specialNeedsDescription.isNullOrBlank()) {
                view.tvPending.visibility = View.VISIBLE
            }
        }

        if (!kid.foodRestriction.isNullOrBlank()) {
            view.ivFoodRestrictions.visibility = View.VISIBLE
        }

        if (!kid.medicalObservations.isNullOrBlank()) {
            view.ivMedicalObservations.visibility = View.VISIBLE
        }

        // tvPending also appears when there is no image, so either this check or the one on the
        // description can show it.
        return if (kid.image == null) {
            view.tvPending.visibility = View.VISIBLE
            Unit
        } else {
            Glide.with(context).load(kid.image.url).into(view.ivPerfilPhoto)
        }
    }

    companion object {
        /**
         * This value must differ from ResponsibleHolder.VIEW_TYPE (83), because getItemViewType
         * and onCreateViewHolder tell the rows apart by it.
         */
        const val VIEW_TYPE = 84
    }
}
