/*
 * Offers edit and delete for the purpose id in its arguments, both carried out through the host
 * PrayerPlanActivity. Each action dismisses the sheet first. The delete callback therefore uses
 * the activity, not the dismissed sheet, to cancel the reminder and show the toast.
 */
package com.jalrevio.prayer_plan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.BottomSheetPurposeBinding
import com.jalrevio.ui.jalrevioFailureToast
import com.jalrevio.ui.jalrevioSuccessToast

/** A purpose's options: edit it in the form, or delete it (with its reminder). */
class PurposeOptionsBottomSheet : BottomSheetDialogFragment() {

    private val viewModel: PrayerPlanViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BottomSheetPurposeBinding.inflate(inflater, container, false)
        val id = requireArguments().getInt(ARG_ID)
        // Works only when hosted by PrayerPlanActivity; any other host throws ClassCastException
        // here.
        val plan = requireActivity() as PrayerPlanActivity
        binding.editLayout.setOnClickListener {
            dismiss()
            plan.openForm(id)
        }
        binding.excludeLayout.setOnClickListener {
            dismiss()
            viewModel.delete(id) { deleted ->
                if (deleted) {
                    // The alarm is cancelled only after the view model reports the delete as done,
                    // so a failed delete keeps the reminder.
                    PurposeReminder.cancel(plan, id)
                    plan.jalrevioSuccessToast(plan.getString(R.string.plano_excluido))
                } else {
                    plan.jalrevioFailureToast(plan.getString(R.string.plano_excluir_erro))
                }
            }
        }
        return binding.root
    }

    companion object {
        const val TAG = "PurposeOptions"
        private const val ARG_ID = "purposeId"

        fun newInstance(purposeId: Int) = PurposeOptionsBottomSheet().apply { arguments = bundleOf(ARG_ID to purposeId) }
    }
}
