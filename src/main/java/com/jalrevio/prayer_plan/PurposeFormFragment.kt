/*
 * Builds the form for a new or an existing purpose. onCreateView looks up the purpose by the id
 * argument and fills the fields when one is found. The period list and the typed-days field are
 * wired so that only one of them supplies the period. confirm validates the input, disables the
 * button and passes the values to the view model's save. The save callback re-enables the button
 * through the nullable binding, schedules or cancels the alarm from the returned purpose, and pops
 * the form.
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
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.FragmentPurposeFormBinding
import com.jalrevio.ui.jalrevioFailureToast
import com.jalrevio.ui.jalrevioSuccessToast

/**
 * Creates a purpose, or edits the one named by its argument: a title, a period (one of the list's,
 * or a number of days typed) and, if wanted, a daily reminder at a time. Confirm refuses an empty
 * title or no period; once saved, the reminder is scheduled (or cancelled) and the form closes.
 */
class PurposeFormFragment : Fragment() {

    private val viewModel: PrayerPlanViewModel by activityViewModels()
    /**
     * Kept nullable and cleared in onDestroyView, so a save callback that arrives after the view
     * is gone touches no destroyed views.
     */
    private var binding: FragmentPurposeFormBinding? = null
    private lateinit var periods: PeriodAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPurposeFormBinding.inflate(inflater, container, false)
        this.binding = binding
        // Any id with no matching purpose, such as the 0 that newInstance stores for a new one,
        // gives null here, and the form opens empty with the "new" title.
        val editing = viewModel.purpose(requireArguments().getInt(ARG_ID))

        binding.formToolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        binding.formTitle.setText(if (editing == null) R.string.plano_novo_proposito else R.string.plano_editar_proposito)
        binding.timePicker.setIs24HourView(true)

        // Picking a period from the list clears the typed days and their error; the typed field's
        // observer below clears the list choice in turn.
        periods = PeriodAdapter(resources.getIntArray(R.array.plano_periodos).toList()) {
            binding.optionalDaysEd.fieldValue = ""
            binding.optionalDaysEd.fieldError = ""
        }
        binding.periodRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.periodRecycler.adapter = periods
        // A typed number of days replaces the period chosen from the list.
        binding.optionalDaysEd.fieldValueObserver = { if (it.isNotBlank()) periods.selected = null }
        binding.radioGroup.setOnCheckedChangeListener { _, checked ->
            binding.timeForNotificationLayout.visibility = if (checked == R.id.yesButton) View.VISIBLE else View.GONE
        }

        if (editing != null) fill(binding, editing)
        binding.confirmBtn.setOnClickListener { confirm(binding, editing?.id) }
        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    private fun fill(binding: FragmentPurposeFormBinding, purpose: Purpose) {
        binding.titleEd.fieldValue = purpose.titulo
        // A day count that matches one of the plano_periodos values selects that entry. Any other
        // count, for example 10 when the list lacks it, goes into the typed field.
        if (purpose.dias in periods.periods) periods.selected = purpose.dias
        else binding.optionalDaysEd.fieldValue = purpose.dias.toString()
        binding.radioGroup.check(if (purpose.lembrete) R.id.yesButton else R.id.noButton)
        // An HH:mm value splits into hour and minute, so "07:30" gives 7 and 30.
        purpose.horaLembrete?.split(":")?.map { it.toInt() }?.let { (hour, minute) ->
            binding.timePicker.currentHour = hour
            binding.timePicker.currentMinute = minute
        }
    }

    @Suppress("DEPRECATION")
    private fun confirm(binding: FragmentPurposeFormBinding, id: Int?) {
        val titulo = binding.titleEd.fieldValue.trim()
        // The list's choice wins over typed text. Typed text counts only when it parses to a
        // positive number, so "0", "-3" or "abc" give null.
        val dias = periods.selected ?: binding.optionalDaysEd.fieldValue.trim().toIntOrNull()?.takeIf { it > 0 }
        binding.titleEd.fieldError = if (titulo.isEmpty()) getString(R.string.plano_erro_titulo) else ""
        binding.titleEd.needFixing = titulo.isEmpty()
        binding.optionalDaysEd.fieldError = if (dias == null) getString(R.string.plano_erro_periodo) else ""
        binding.optionalDaysEd.needFixing = dias == null
        // Both errors are set before returning, so every problem shows at once.
        if (titulo.isEmpty() || dias == null) return

        val lembrete = binding.yesButton.isChecked
        // Zero-padded, so 7 and 5 give "07:05", the same HH:mm form that fill and PurposeReminder
        // split.
        val hora = if (lembrete) "%02d:%02d".format(binding.timePicker.currentHour, binding.timePicker.currentMinute) else null
        val activity = requireActivity()
        binding.confirmBtn.isEnabled = false
        viewModel.save(id, titulo, dias, lembrete, hora) { purpose, reason ->
            this.binding?.confirmBtn?.isEnabled = true
            if (purpose == null) {
                activity.jalrevioFailureToast(reason ?: activity.getString(R.string.plano_erro_salvar))
                return@save
            }
            // Works from the saved purpose the server returned, so a new purpose is scheduled
            // under the id it received. Turning the reminder off cancels any alarm still held for
            // that id.
            if (purpose.lembrete) PurposeReminder.schedule(activity, purpose) else PurposeReminder.cancel(activity, purpose.id)
            activity.jalrevioSuccessToast(activity.getString(R.string.plano_salvo))
            // isAdded guards the pop in case the fragment left the screen while the save was
            // running.
            if (isAdded) parentFragmentManager.popBackStack()
        }
    }

    companion object {
        private const val ARG_ID = "purposeId"

        /** purposeId null: a new purpose. */
        fun newInstance(purposeId: Int?) = PurposeFormFragment().apply { arguments = bundleOf(ARG_ID to (purposeId ?: 0)) }
    }
}
