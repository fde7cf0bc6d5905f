/*
 * Lists the family's checked-in kids under a header that shows the responsible's name, phone,
 * email and photo. The view model loads both the list and the header values. A tap opens
 * CheckoutInfoActivity with that kid as the "kid" extra. onResume reloads, so the list is fresh
 * when the user comes back from a check-out.
 */
package com.jalrevio.kids.ui.feature.checkout.presentation

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.jalrevio.kids.R
import com.jalrevio.kids.databinding.ActivitySelectKidCheckoutBinding
import com.jalrevio.kids.ui.feature.checkout.adapter.KidsCheckoutAdapter
import com.jalrevio.kids.ui.feature.checkout.presentation.viewmodel.SelectKidCheckoutViewModel
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar

/** The responsible and the family's checked-in kids; a tap opens the kid's ticket to check out. */
class SelectKidCheckoutActivity : BaseActivity() {

    private val viewModel: SelectKidCheckoutViewModel by viewModels()
    private lateinit var binding: ActivitySelectKidCheckoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectKidCheckoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.kids_selecionar_crianca))
        binding.rvKids.layoutManager = LinearLayoutManager(this)
        // The translations are set here, before onResume starts the first load.
        viewModel.telephoneTranslation = getString(R.string.kids_telefone)
        viewModel.emailTranslation = getString(R.string.kids_email)

        // The header's views are reached through the included component's own binding.
        val parent = binding.parentComponent.binding
        viewModel.responsableName.observe(this) { parent.tvResponsibleName.text = it }
        viewModel.responsablePhone.observe(this) { parent.tvResponsiblePhone.text = it }
        viewModel.responsableMail.observe(this) { parent.tvResponsibleMail.text = it }
        viewModel.responsableProfilePhoto.observe(this) { Glide.with(this).load(it).into(parent.ivResponsiblePhoto) }
        viewModel.showLoader.observe(this) { binding.pbLoading.isVisible = it }
        // The empty message shows only for an explicit false; a null value leaves it hidden.
        viewModel.listNotEmpty.observe(this) { binding.tvEmpty.isVisible = it == false }
        viewModel.stateGetCheckoutList.observe(this) { state ->
            state.data?.data?.let { kids ->
                binding.rvKids.adapter = KidsCheckoutAdapter(kids, this, KidsCheckoutAdapter.OnClickListener {
                    // The whole Kid is passed as the extra, because the ticket screen needs it as
                    // a Serializable.
                    startActivity(Intent(this, CheckoutInfoActivity::class.java).putExtra("kid", it))
                })
            }
            if (state.error.isNotBlank()) Toast.makeText(this, state.error, Toast.LENGTH_LONG).show()
        }
    }

    /** Loads the list again on each return, as a check-out changes it. */
    override fun onResume() {
        super.onResume()
        // This is also the first load, since onResume always follows onCreate.
        viewModel.getCheckoutList()
    }
}
