/*
 * Shows one purpose, looked up by the id in its arguments from the activity-wide
 * PrayerPlanViewModel. It redraws the purpose whenever the view model's purposes list changes. The
 * check-in button calls checkIn on the view model, and its callback only shows a toast. Any new
 * values on screen come through the purposes observer, not through that callback.
 */
package com.jalrevio.prayer_plan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.FragmentPurposeDetailBinding
import com.jalrevio.ui.jalrevioFailureToast
import com.jalrevio.ui.jalrevioSuccessToast

/** A purpose: its title, period, day n of N, dates and progress; today's check-in and the check-ins made. */
class PurposeDetailFragment : Fragment() {

    /**
     * Scoped to the activity, so this screen reads the same purposes as the plan's other screens.
     */
    private val viewModel: PrayerPlanViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPurposeDetailBinding.inflate(inflater, container, false)
        val id = requireArguments().getInt(ARG_ID)
        binding.purposeDetailToolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        binding.recyclerCheckIns.layoutManager = LinearLayoutManager(requireContext())
        binding.checkInBtn.setOnClickListener {
            val activity = requireActivity()
            // The callback gets either the updated purpose or null with an optional reason. On
            // null it shows the reason, or plano_checkin_erro when there is none.
            viewModel.checkIn(id) { purpose, reason ->
                if (purpose != null) activity.jalrevioSuccessToast(activity.getString(R.string.plano_checkin_feito))
                else activity.jalrevioFailureToast(reason ?: activity.getString(R.string.plano_checkin_erro))
            }
        }
        viewModel.purposes.observe(viewLifecycleOwner) {
            // When purpose(id) yields null, show is skipped and the last values stay on screen.
            viewModel.purpose(id)?.let { show(binding, it) }
        }
        return binding.root
    }

    private fun show(binding: FragmentPurposeDetailBinding, purpose: Purpose) {
        binding.purposeTitleName.text = purpose.titulo
        binding.purposePeriod.text = getString(R.string.plano_periodo_dias, purpose.dias)
        binding.dayNumber.text = getString(R.string.plano_dia_de, purpose.diaAtual, purpose.dias)
        binding.date.text = getString(R.string.plano_datas, shownDate(purpose.dataInicio), shownDate(purpose.dataFim))
        binding.progressBar.progress = purpose.progresso
        binding.progressText.text = getString(R.string.plano_progresso, purpose.progresso)
        binding.didCheckIn.visibility = if (purpose.checkInHoje) View.VISIBLE else View.GONE
        // A finished purpose disables check-in and relabels the button plano_concluido.
        binding.checkInBtn.isEnabled = !purpose.finalizado
        binding.checkInBtn.setText(if (purpose.finalizado) R.string.plano_concluido else R.string.plano_checkin)
        // Builds a new CheckInAdapter on each redraw; a null checkIns list shows as empty.
        binding.recyclerCheckIns.adapter = CheckInAdapter(purpose.checkIns.orEmpty())
    }

    companion object {
        private const val ARG_ID = "purposeId"

        /**
         * The id travels in the arguments bundle, so the fragment can be recreated with it.
         */
        fun newInstance(purposeId: Int) = PurposeDetailFragment().apply { arguments = bundleOf(ARG_ID to purposeId) }
    }
}
