/*
 * Both public functions lead to showYesOrNoDialog, which reuses CommonDialogBinding and puts its
 * buttons in an equal-width row. Each button dismisses the dialog before its callback runs. A new
 * dialog is built on every call and nothing is returned, so callers react only through the
 * callbacks.
 */
package com.jalrevio.ui.old.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.jalrevio.ui.databinding.CommonDialogBinding

/**
 * Two-button question with the buttons side by side: positive on the coloured button, negative
 * on the white one. Each button dismisses the dialog and then runs its function; the close icon
 * only dismisses. An empty msg hides the message.
 */
fun displayYesOrNoDialogHorizontal(
    activity: Activity,
    title: String,
    msg: String,
    positive: String,
    negative: String,
    funcNegative: () -> Unit,
    funcPositive: () -> Unit = {}
) {
    // funcNegative comes before funcPositive in this signature but is passed after it here,
    // matching onPositive then onNegative.
    showYesOrNoDialog(activity, title, msg, positive, negative, funcPositive, funcNegative)
}

/**
 * Same dialog with the platform's localized OK / Cancel labels. Only OK runs onYes; Cancel and
 * the close icon just dismiss.
 */
fun displayYesOrNoDialogHorizontalVersionTwo(
    activity: Activity,
    title: String,
    msg: String,
    onYes: () -> Unit
) {
    showYesOrNoDialog(
        activity,
        title,
        msg,
        activity.getString(android.R.string.ok),
        activity.getString(android.R.string.cancel),
        onYes,
        {}
    )
}

private fun showYesOrNoDialog(
    activity: Activity,
    title: String,
    msg: String,
    positive: String,
    negative: String,
    onPositive: () -> Unit,
    onNegative: () -> Unit
) {
    val binding = CommonDialogBinding.inflate(LayoutInflater.from(activity))
    val dialog = AlertDialog.Builder(activity)
        .setView(binding.root)
        .create()

    // An empty title hides the title view too.
    binding.dialogTitle.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
    binding.dialogTitle.text = title
    binding.dialogMessage.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
    binding.dialogMessage.text = msg

    // Buttons side by side with equal widths.
    binding.buttonsLayout.orientation = LinearLayout.HORIZONTAL
    // shareRow only changes a button that sits directly in buttonsLayout with LinearLayout params;
    // any other button keeps its layout.
    shareRow(binding.buttonsLayout, binding.whiteButton)
    shareRow(binding.buttonsLayout, binding.coloredButton)

    binding.coloredButton.visibility = View.VISIBLE
    binding.coloredButton.text = positive
    binding.coloredButton.setOnClickListener {
        // Dismissing first means a callback that opens another dialog or finishes the activity
        // starts from a closed dialog.
        dialog.dismiss()
        onPositive()
    }

    binding.whiteButton.visibility = View.VISIBLE
    binding.whiteButton.text = negative
    binding.whiteButton.setOnClickListener {
        dialog.dismiss()
        onNegative()
    }

    binding.closeButton.setOnClickListener { dialog.dismiss() }

    dialog.show()
}

/** Gives a button that sits directly in row an equal share of its width. */
private fun shareRow(row: LinearLayout, button: Button) {
    if (button.parent !== row) return
    val params = button.layoutParams as? LinearLayout.LayoutParams ?: return
    // Width 0 with weight 1 splits the row's free width equally between the two buttons.
    params.width = 0
    params.weight = 1f
    button.layoutParams = params
}
