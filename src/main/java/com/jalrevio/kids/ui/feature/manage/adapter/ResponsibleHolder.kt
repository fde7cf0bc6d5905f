/*
 * Shows one responsible row and sends its taps to callbacks built by the adapter. bind fills the
 * row and then sets listeners on the options menu, the pending label and the guest label. The
 * options sheet depends on whether the row's user id equals Prefs.user's id. A matching user can
 * edit their registration or leave the family, and any other responsible can only be deleted.
 * Leaving and deleting both go through sendDelete with the row's responsible.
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
import com.jalrevio.kids.data.model.Family
import com.jalrevio.kids.databinding.ItemKidsBinding
import com.jalrevio.old.utils.Prefs
import com.jalrevio.welcome.CadastroActivity

class ResponsibleHolder(
    val view: ItemKidsBinding,
    val sendPending: SendPending,
    val sendDelete: SendDelete,
    val sendGuest: SendGuest,
) : RecyclerView.ViewHolder(view.root) {

    fun bind(user: Family.Responsavel) {
        setupData(user)
        val context = view.root.context
        setupOptionsClickListener(context, user)
        setupPendingClickListener(user)
        setupGuestClickListener()
    }

    private fun setupOptionsClickListener(context: Context, user: Family.Responsavel) {
        view.ivMenuOpcoes.setOnClickListener {
            // When Prefs.user is null the right side is null, so the row matches only if
            // user.user.id is null as well.
            if (user.user.id == Prefs.user?.id) {
                editResponsibleBottomSheet(context, user)
            } else {
                guestResponsibleBottomSheet(context, user)
            }
        }
    }

    private fun setupPendingClickListener(user: Family.Responsavel) {
        // The listener is set on every bind, but a label left GONE by setupData takes no taps.
        view.tvPending.setOnClickListener {
            sendPending.onSend()
        }
    }

    private fun setupGuestClickListener() {
        view.tvGuest.setOnClickListener {
            sendGuest.onSend()
        }
    }

    fun setupData(user: Family.Responsavel) {
        // A recycled row starts again with no labels and no photo.
        view.tvGuest.visibility = View.GONE
        view.tvPending.visibility = View.GONE
        Glide.with(view.root.context).clear(view.ivPerfilPhoto)
        view.tvName.text = user.user.fullName
        view.tvType.text =
            view.root.context.getString(R.string.kids_manager_parents).uppercase()

        // guest is checked first, so a responsible that is both guest and pending shows only the
        // guest label.
        if (user.guest) {
            view.tvGuest.visibility = View.VISIBLE
        } else if (user.pending) {
            view.tvPending.visibility = View.VISIBLE
        }

        // With no photo, ivPerfilPhoto stays cleared.
        if (user.photo != null) {
            // Clearing before this load stops a photo from a previous responsible from replacing
            // this one.
            Glide.with(view.root.context).load(user.photo.url).into(view.ivPerfilPhoto)
        }
    }

    /**
     * The edit action opens CadastroActivity with no extras, and the leave action sends this
     * responsible to sendDelete.
     */
    private fun editResponsibleBottomSheet(context: Context, user: Family.Responsavel) {
        val utils = KidsUtils(context)
        utils.kidBottomSheet(
            context.getString(R.string.kids_manage_edit_registration),
            context.getString(R.string.kids_manage_leave_family),
            null,
            {
                ContextCompat.startActivity(context, Intent(context, CadastroActivity::class.java), null)
            },
            {
                sendDelete.onSend(user)
            },
            null,
        )
    }

    /**
     * Offers a single option, and its action hands the responsible to sendDelete.
     */
    private fun guestResponsibleBottomSheet(context: Context, user: Family.Responsavel) {
        val utils = KidsUtils(context)
        utils.kidBottomSheet(
            context.getString(R.string.kids_manage_delete_responsible),
            null,
            null,
            {
                sendDelete.onSend(user)
            },
            null,
            null,
        )
    }

    /**
     * These wrap plain lambdas, and ManageAdapter fills them with its own optional callbacks.
     */
    class SendPending(val clickListener: () -> Unit) {
        fun onSend() = clickListener()
    }

    class SendDelete(val clickListener: (user: Family.Responsavel) -> Unit) {
        fun onSend(responsible: Family.Responsavel) = clickListener(responsible)
    }

    class SendGuest(val clickListener: () -> Unit) {
        fun onSend() = clickListener()
    }

    companion object {
        /**
         * This value must differ from KidsHolder.VIEW_TYPE (84), because onCreateViewHolder builds
         * this holder only for 83.
         */
        const val VIEW_TYPE = 83
    }
}
