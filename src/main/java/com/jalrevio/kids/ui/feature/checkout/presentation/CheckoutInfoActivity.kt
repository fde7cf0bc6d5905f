/*
 * Shows one kid's check-in ticket and performs its check-out. The kid arrives as a Serializable
 * extra. The view model fetches its open check-in and spreads it into text, date and photo
 * LiveData values, which the activity binds to views in bulk. The check-out button needs a loaded
 * ticket and a confirmed dialog. A successful check-out closes the screen, and the list screen
 * reloads in onResume.
 */
package com.jalrevio.kids.ui.feature.checkout.presentation

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.jalrevio.kids.R
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.databinding.ActivityCheckoutInfoBinding
import com.jalrevio.kids.ui.feature.checkout.dialog.PerformCheckoutDialog
import com.jalrevio.kids.ui.feature.checkout.presentation.viewmodel.ViewInfoCheckoutViewModel
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar

/** The check-in ticket of the kid of the "kid" extra, and its check-out after a confirmation. */
class CheckoutInfoActivity : BaseActivity() {

    private val viewModel: ViewInfoCheckoutViewModel by viewModels()
    private lateinit var binding: ActivityCheckoutInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCheckoutInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.kids_checkout))
        // The cast throws if the extra is missing, so callers must always put a Kid under "kid".
        val kid = intent.getSerializableExtra("kid") as Kid
        with(viewModel) {
            // The labels come first: the ticket is filled in with them when it arrives.
            dateFormat = getString(R.string.data_format)
            ageTranslationSingular = getString(R.string.kids_age_years_singular)
            ageTranslationPlural = getString(R.string.kids_age_years_plural)
            phoneTranslation = getString(R.string.kids_telefone)
            emailTranslation = getString(R.string.kids_email)
            kidFromActivity = kid
        }

        with(binding) {
            // Each pair binds one LiveData to one TextView, so adding a plain text field takes one
            // more pair.
            listOf(
                viewModel.kidName to tvKidName, viewModel.kidAgeAndRoom to tvKidAgeAndRoom,
                viewModel.responsableName to tvResponsibleName, viewModel.responsablePhone to tvResponsiblePhone,
                viewModel.responsableMail to tvResponsibleMail, viewModel.ticketCode to tvTicketCode
            ).forEach { (value, view) -> value.observe(this@CheckoutInfoActivity) { view.text = it } }
            // Each date or hour value becomes the format argument of its label's string resource.
            listOf(
                viewModel.ticketDate to (tvTicketDate to R.string.kids_ticket_data),
                viewModel.ticketCheckinHour to (tvTicketCheckinHour to R.string.kids_ticket_checkin),
                viewModel.ticketCheckoutHour to (tvTicketCheckoutHour to R.string.kids_ticket_checkout)
            ).forEach { (value, label) -> value.observe(this@CheckoutInfoActivity) { label.first.text = getString(label.second, it) } }
            // Glide loads each photo URL into its view, and every new value replaces the image.
            listOf(viewModel.kidProfilePhoto to ivKidPhoto, viewModel.responsableProfilePhoto to ivResponsiblePhoto)
                .forEach { (url, view) -> url.observe(this@CheckoutInfoActivity) { Glide.with(view).load(it).into(view) } }
        }
        viewModel.showLoader.observe(this) { binding.pbLoading.isVisible = it }
        viewModel.showData.observe(this) { binding.llContent.isVisible = it }
        // This observer only shows errors; the ticket's content arrives through the values bound
        // above.
        viewModel.stateGetCheckinInfo.observe(this) { toastError(it.error) }
        viewModel.statePostCheckout.observe(this) { state ->
            if (state.data != null) {
                Toast.makeText(this, R.string.kids_checkout_realizado, Toast.LENGTH_LONG).show()
                finish()
            }
            toastError(state.error)
        }
        binding.btnCheckout.setOnClickListener {
            // Nothing happens until the ticket has loaded, because the check-out needs its
            // check-in id.
            val checkin = viewModel.stateGetCheckinInfo.value?.data?.data ?: return@setOnClickListener
            // The prompt uses the current kidName value, and only a confirmed answer posts the
            // check-out.
            PerformCheckoutDialog(this, getString(R.string.kids_confirmar_checkout, viewModel.kidName.value))
                .showDialog { confirmed -> if (confirmed) viewModel.postCheckout(checkin.id) }
        }
        // Starts the fetch only after every label and observer is in place.
        viewModel.getCheckinInfo(kid)
    }

    private fun toastError(error: String) {
        if (error.isNotBlank()) Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }
}
