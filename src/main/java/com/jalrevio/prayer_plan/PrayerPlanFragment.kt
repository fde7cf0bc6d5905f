/*
 * Builds the plan's home screen from two LiveData of the activity-scoped PrayerPlanViewModel.
 * purposes fills a horizontal carousel with those not finished, and prays fills a horizontal list
 * of requests. Taps either go to PrayerPlanActivity for navigation inside the plan or start
 * OracoesActivity and OracaoActivity for the prayer wall.
 */
package com.jalrevio.prayer_plan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.FragmentPrayerPlanBinding
import com.jalrevio.prayer.OracaoActivity
import com.jalrevio.prayer.redesign.OracoesActivity

/** The plan's home: the purposes in progress (or the empty state) and the church's prayer requests. */
class PrayerPlanFragment : Fragment() {

    /**
     * Shared with the activity and the other plan screens, so loads done there show here.
     */
    private val viewModel: PrayerPlanViewModel by activityViewModels()
    /**
     * A getter, so the cast runs on each use and throws if the fragment is attached to another
     * activity.
     */
    private val plan get() = requireActivity() as PrayerPlanActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPrayerPlanBinding.inflate(inflater, container, false)
        binding.prayerPlanToolbar.setNavigationOnClickListener { requireActivity().finish() }
        binding.infoIcon.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.plano_titulo)
                .setMessage(R.string.plano_info)
                .setPositiveButton(R.string.ui_ok, null)
                .show()
        }
        binding.headerSeeMore.binding.seeMore.setOnClickListener { plan.open(PurposeTabFragment()) }
        binding.headerPrays.binding.seeMore.setOnClickListener {
            startActivity(Intent(requireContext(), OracoesActivity::class.java))
        }
        binding.createPurposeBtn.setOnClickListener { plan.openForm() }
        binding.purposesRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.praysRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        // Observed with the view's lifecycle, so a view recreated from the back stack gets the
        // latest list again, and the old view stops receiving updates.
        viewModel.purposes.observe(viewLifecycleOwner) { purposes ->
            val inProgress = purposes.filter { !it.finalizado }
            // With no purpose in progress, for example when all are finished, the carousel hides
            // and the empty state with its create button shows.
            binding.purposeLayout.visibility = if (inProgress.isEmpty()) View.GONE else View.VISIBLE
            binding.emptyLayout.visibility = if (inProgress.isEmpty()) View.VISIBLE else View.GONE
            binding.purposesRecycler.adapter = PurposeAdapter(
                inProgress, carousel = true, onClick = plan::openDetail, onOptions = plan::openOptions,
                onNew = { plan.openForm() }
            )
        }
        viewModel.prays.observe(viewLifecycleOwner) { prays ->
            binding.praysRecycler.adapter = PraysAdapter(prays) {
                // The same extra the prayer wall uses to open a request.
                startActivity(Intent(requireContext(), OracaoActivity::class.java).putExtra("externalId", it.id))
            }
        }
        return binding.root
    }
}
