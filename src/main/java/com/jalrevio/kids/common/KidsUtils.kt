/*
 * Builds and shows a bottom-sheet menu from the kids layout binding. Each of the three option
 * views gets a label, a visibility and a click listener. A click dismisses the sheet before it
 * runs that option's action.
 */
package com.jalrevio.kids.common

import android.content.Context
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalrevio.kids.databinding.BottomSheetKidsBinding

class KidsUtils(private val context: Context) {

    /** A bottom sheet of up to three options: a null label hides its option, a null action only closes. */
    fun kidBottomSheet(
        label1: String,
        label2: String?,
        label3: String?,
        action1: (() -> Unit)?,
        action2: (() -> Unit)?,
        action3: (() -> Unit)?
    ) {
        val dialog = BottomSheetDialog(context)
        val binding = BottomSheetKidsBinding.inflate(LayoutInflater.from(context))
        // Pairing each view with its label and action lets one loop set up all three. label1 is
        // non-null, so option1 always shows.
        listOf(
            Triple(binding.option1, label1, action1),
            Triple(binding.option2, label2, action2),
            Triple(binding.option3, label3, action3)
        ).forEach { (view, label, action) ->
            view.text = label
            view.isVisible = label != null
            view.setOnClickListener {
                // Dismissing first means an action that opens another dialog or screen starts with
                // the sheet already closed.
                dialog.dismiss()
                action?.invoke()
            }
        }
        dialog.setContentView(binding.root)
        dialog.show()
    }
}
