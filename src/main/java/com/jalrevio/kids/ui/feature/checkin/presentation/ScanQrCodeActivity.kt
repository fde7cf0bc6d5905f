/*
 * Sends the entered code to be checked against the member's pending check-in requests. Each state
 * that comes back then replaces the text of the result view.
 */
package com.jalrevio.kids.ui.feature.checkin.presentation

import android.os.Bundle
import androidx.activity.viewModels
import com.jalrevio.kids.R
import com.jalrevio.kids.databinding.ActivityScanQrCodeBinding
import com.jalrevio.kids.ui.feature.checkin.presentation.viewmodel.ScanQrCodeViewModel
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar

/**
 * Validates the code of the room's QR code, which confirms the member's check-in requests.
 * Stand-in: the camera scanner is a device this build cannot have, so the code field takes its
 * place and hands the code's text to validateQrCode as a scan would.
 */
class ScanQrCodeActivity : BaseActivity() {

    private val viewModel: ScanQrCodeViewModel by viewModels()
    private lateinit var binding: ActivityScanQrCodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanQrCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.kids_ler_qrcode))

        // The code is trimmed so surrounding spaces are not sent. An empty field is still passed
        // to the view model.
        binding.btnValidate.setOnClickListener { viewModel.validateQrCode(binding.etCode.text.toString().trim()) }
        // The server's message is shown when present; otherwise the error text takes its place.
        viewModel.stateValidateQrCode.observe(this) { state -> binding.tvResult.text = state.data?.data?.message ?: state.error }
    }
}
