/*
 * Second home screen. onCreate wires the bottom-bar adapter, observes the view model's menu items,
 * and then asks for them. Each emission filters the items with shown, submits them, and replaces
 * the content area with a new DonationFragment on the view model's donation URL. Clicks go to the
 * shared menuItemClicked handler.
 */
package com.jalrevio.home

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.jalrevio.home.com.jalrevio.main_scroll.menuItemClicked
import com.jalrevio.home.databinding.ActivityMainNavigationBinding
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.AndroidEntryPoint

/** The second home ("home_screen_two"): the church's menu in a bottom bar, under its donation page. */
@AndroidEntryPoint(AppCompatActivity::class)
class MainNavigationActivity : Hilt_MainNavigationActivity(), ItemMenuAdapter.BottomItemClicked {

    private lateinit var binding: ActivityMainNavigationBinding
    private val viewModel: MainNavigationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val adapter = ItemMenuAdapter(this)
        binding.bottomMenu.adapter = adapter
        viewModel.menuItemsLiveData.observe(this) {
            // Only items passing shown reach the bar. A radio item needs a non-empty url_radio
            // resource or, when that is empty, a non-empty item url.
            adapter.submitList(it.filter { item -> item.shown() })
            // replace rather than add, so each emission, including LiveData's redelivery after
            // recreation, leaves one donation fragment.
            supportFragmentManager.beginTransaction().replace(
                R.id.content,
                DonationFragment().apply { arguments = bundleOf(BaseWebViewFragment.KEY_URL to viewModel.urlDonation) }
            ).commit()
        }
        // Called after the observer is attached; the items arrive through the LiveData.
        viewModel.getMenuItems()
    }

    override fun onItemClicked(item: ItemMenu) = menuItemClicked(item)

    /** MainScrollActivity's grid checks: active, and with the church's link or a radio url. */
    private fun ItemMenu.shown(): Boolean = flagAtivo && when (codigo) {
        "INPCAPP_FACEBOOK" -> Prefs.infoIgreja?.facebook != null
        "INPCAPP_BIBLIA" -> Prefs.infoIgreja?.urlBibliaExterna != null
        "INPCAPP_INSTAGRAM" -> Prefs.infoIgreja?.instagram != null
        "INPCAPP_RADIO" -> getString(R.string.url_radio).ifEmpty { url ?: "" }.isNotEmpty()
        else -> true
    }
}
