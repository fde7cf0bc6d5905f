/*
 * Shows the family's kids that can be checked in, and a tap requests a check-in for one of them.
 * The view model makes the calls and exposes LiveData states that this activity observes. After
 * each successful request the list is fetched again. A button opens ScanQrCodeActivity, where the
 * requests are confirmed.
 */
package com.jalrevio.kids.ui.feature.checkin.presentation

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.kids.R
import com.jalrevio.kids.databinding.ActivityCheckinBinding
import com.jalrevio.kids.ui.feature.checkin.presentation.viewmodel.CheckinViewModel
import com.jalrevio.kids.ui.feature.checkout.adapter.KidsCheckoutAdapter
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar

/** The family's kids that can be checked in; a tap asks for the kid's check-in. */
class CheckinActivity : BaseActivity() {

    private val viewModel: CheckinViewModel by viewModels()
    private lateinit var binding: ActivityCheckinBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCheckinBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.kids_checkin))
        binding.rvKids.layoutManager = LinearLayoutManager(this)

        viewModel.showLoader.observe(this) { binding.pbLoading.isVisible = it }
        viewModel.stateGetKidsCheckin.observe(this) { state ->
            state.data?.data?.let { kids ->
                binding.rvKids.adapter = KidsCheckoutAdapter(kids, this, KidsCheckoutAdapter.OnClickListener { viewModel.postCheckin(it) })
            }
            // Errors are shown from the same observer; a blank error shows nothing.
            toastError(state.error)
        }
        viewModel.statePostCheckin.observe(this) { state ->
            if (state.data != null) {
                Toast.makeText(this, R.string.kids_checkin_solicitado, Toast.LENGTH_LONG).show()
                // The list is fetched again so that it reflects the new request.
                viewModel.getCheckinList()
            }
            toastError(state.error)
        }
        binding.btnScanQr.setOnClickListener { startActivity(Intent(this, ScanQrCodeActivity::class.java)) }
        // The first load. It runs on every onCreate, so it also runs again after a rotation.
        viewModel.getCheckinList()
    }

    private fun toastError(error: String) {
        if (error.isNotBlank()) Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }
}
