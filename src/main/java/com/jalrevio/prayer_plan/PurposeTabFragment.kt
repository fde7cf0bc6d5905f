/*
 * Hosts a two-page ViewPager2 of PurposesRecyclerFragment pages: page 0 for purposes in progress,
 * page 1 for finished ones, with TabLayoutMediator labelling the tabs. Each page observes the
 * shared view model's purposes and keeps those whose finalizado matches its flag, so both tabs
 * split the same list. Taps, long presses and the add button go to PrayerPlanActivity.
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
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.FragmentPurposeTabBinding
import com.jalrevio.features.prayer_plan.databinding.FragmentPurposesRecyclerBinding

/** The member's purposes in two tabs, in progress and finished, with the button that adds one. */
class PurposeTabFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPurposeTabBinding.inflate(inflater, container, false)
        binding.purposeToolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        binding.addPurposeBtn.setOnClickListener { (requireActivity() as PrayerPlanActivity).openForm() }
        // FragmentStateAdapter(this) makes the pages child fragments of this fragment, tied to its
        // lifecycle.
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 2
            // Position 1 is the finished tab; this must match the labels the mediator below gives
            // each position.
            override fun createFragment(position: Int) = PurposesRecyclerFragment.newInstance(finished = position == 1)
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = getString(if (position == 0) R.string.plano_em_andamento else R.string.plano_concluidos)
        }.attach()
        return binding.root
    }
}

/** One tab's page: the purposes in progress, or the finished ones. */
class PurposesRecyclerFragment : Fragment() {

    private val viewModel: PrayerPlanViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPurposesRecyclerBinding.inflate(inflater, container, false)
        val finished = requireArguments().getBoolean(ARG_FINISHED)
        val plan = requireActivity() as PrayerPlanActivity
        binding.horizontalPurposesRecycler.layoutManager = LinearLayoutManager(requireContext())
        // Each change to the list builds a new non-carousel adapter over the filtered purposes, so
        // no add card appears on these pages.
        viewModel.purposes.observe(viewLifecycleOwner) { purposes ->
            binding.horizontalPurposesRecycler.adapter = PurposeAdapter(
                purposes.filter { it.finalizado == finished }, carousel = false,
                onClick = plan::openDetail, onOptions = plan::openOptions
            )
        }
        return binding.root
    }

    companion object {
        private const val ARG_FINISHED = "finished"

        /**
         * The flag is kept in the arguments, so the page keeps it when the state adapter recreates
         * it.
         */
        fun newInstance(finished: Boolean) = PurposesRecyclerFragment().apply { arguments = bundleOf(ARG_FINISHED to finished) }
    }
}
