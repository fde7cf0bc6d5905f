/*
 * Drives the family screen from ManageFamilyViewModel's LiveData. Each onResume reloads the
 * family. A loaded family triggers the check-in list, and once that list stops loading the member
 * rows are rebuilt from both. Saving a name or photo, or a reloadList signal, reloads the family
 * again, and refusals appear as toasts or OK-only alerts. The current family is always read from
 * the last stateFamily, so the edit and photo actions do nothing before it has loaded.
 */
package com.jalrevio.old.activities.kids

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.jalrevio.commons.base.BaseState
import com.jalrevio.kids.R
import com.jalrevio.kids.common.imageFilePicker
import com.jalrevio.kids.data.model.Family
import com.jalrevio.kids.databinding.ActivityManageFamilyBinding
import com.jalrevio.kids.ui.feature.checkin.presentation.CheckinActivity
import com.jalrevio.kids.ui.feature.checkout.presentation.SelectKidCheckoutActivity
import com.jalrevio.kids.ui.feature.manage.adapter.ManageAdapter
import com.jalrevio.kids.ui.feature.manage.presentation.viewmodel.ManageFamilyViewModel
import com.jalrevio.kids.ui.feature.register_kid.presentation.RegisterKidActivity
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import org.jetbrains.anko.alert

/**
 * The member's family (the home menu's INPCAPP_KIDS, titled by the "titulo" extra): its name, ID
 * and photo, its kids and responsibles with each row's menu; the other kids screens start here.
 */
class ManageFamilyActivity : BaseActivity() {

    private val viewModel: ManageFamilyViewModel by viewModels()
    private lateinit var binding: ActivityManageFamilyBinding
    /**
     * A picked image file is uploaded for the family loaded at that moment; if no family has
     * loaded yet, the file is dropped.
     */
    private val photoPicker = imageFilePicker { file -> family()?.let { viewModel.putFamilyImage(it, file) } }

    /**
     * Null before the first load and whenever the last state carried no data.
     */
    private fun family(): Family? = viewModel.stateFamily.value?.data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManageFamilyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, intent.getStringExtra("titulo") ?: getString(R.string.kids_familia_titulo))
        binding.rvMembers.layoutManager = LinearLayoutManager(this)

        viewModel.name.observe(this) { binding.tvFamilyName.text = it }
        viewModel.id.observe(this) { binding.tvFamilyId.text = it }
        viewModel.updateImage.observe(this) { url -> url?.let { Glide.with(this).load(it).into(binding.ivFamilyPhoto) } }
        viewModel.showLoader.observe(this) { binding.pbLoading.isVisible = it }
        viewModel.showData.observe(this) { binding.llContent.isVisible = it }
        viewModel.stateFamily.observe(this) { state ->
            // getFamily has stored the family's id in Prefs, which the check-in list reads.
            if (state.data != null) viewModel.getCheckoutList()
            toastError(state.error)
        }
        // Rows are rebuilt once the check-in list stops loading, whether it succeeded or failed;
        // after a failure no one is marked as checked in.
        viewModel.stateGetCheckoutList.observe(this) { if (!it.isLoading) showMembers() }
        // A new name or photo loads the family again; a refused one is toasted.
        val saved = Observer<BaseState<out Boolean?>> { state ->
            if (state.data == true) viewModel.getFamily()
            toastError(state.error)
        }
        // One observer serves both saves, as both report a Boolean BaseState.
        viewModel.updateState.observe(this, saved)
        viewModel.statePutImage.observe(this, saved)
        viewModel.reloadList.observe(this) { if (it) viewModel.getFamily() }
        viewModel.leaveFamily.observe(this) { if (it) finish() }
        // Each refusal flag maps to its own message, shown in an alert with a single OK button; a
        // false value shows nothing.
        listOf(
            viewModel.showDialogRemoveResponsibleOpenCheckIn to R.string.kids_remover_checkin_aberto,
            viewModel.showDialogRemoveResponsibleOpenCheckInRequest to R.string.kids_remover_solicitacao_aberta,
            viewModel.showDialogLeaveFamilyOpenCheckIn to R.string.kids_sair_checkin_aberto,
            viewModel.showDialogLeaveFamilyOpenCheckInRequest to R.string.kids_sair_solicitacao_aberta
        ).forEach { (refused, message) ->
            refused.observe(this) { if (it) alert(getString(message)) { positiveButton(R.string.ui_ok) {} }.show() }
        }

        binding.btnEditName.setOnClickListener { family()?.let(::renameDialog) }
        binding.btnChangePhoto.setOnClickListener { photoPicker.launch("image/*") }
        binding.btnAddKid.setOnClickListener { startActivity(Intent(this, RegisterKidActivity::class.java)) }
        binding.btnCheckin.setOnClickListener { startActivity(Intent(this, CheckinActivity::class.java)) }
        binding.btnCheckout.setOnClickListener { startActivity(Intent(this, SelectKidCheckoutActivity::class.java)) }
    }

    /** Loads the family again on each return, as the other screens change it. */
    override fun onResume() {
        super.onResume()
        // onCreate loads nothing itself, since onResume always follows it.
        viewModel.getFamily()
    }

    private fun showMembers() {
        val family = family() ?: return
        val checkedIn = viewModel.stateGetCheckoutList.value?.data?.data.orEmpty()
        // A new adapter is set on each rebuild, with the family's responsibles, its kids and the
        // checked-in list.
        binding.rvMembers.adapter = ManageAdapter(
            this, family.responsibles, family.kids, checkedIn,
            sendDelete = ManageAdapter.SendDelete { remove(family, it) }
        )
    }

    /** The member's own row leaves the family; another row removes that responsible or invited one. */
    private fun remove(family: Family, responsible: Family.Responsavel) = when {
        // The own-row test comes first, so the member's own row leaves the family even if it is
        // marked guest; with no signed-in user this test never matches.
        responsible.user.id == Prefs.user?.id -> viewModel.deleteResponsibleLeaveFamily(family, responsible)
        responsible.guest -> viewModel.deleteInvitedResponsible(family, responsible)
        else -> viewModel.deleteResponsible(family, responsible)
    }

    private fun renameDialog(family: Family) {
        // Inflated without a parent because it becomes the dialog's custom view; the layout's root
        // must be an EditText, or the cast fails.
        val field = layoutInflater.inflate(R.layout.dialog_family_name, null) as EditText
        field.setText(family.name)
        alert {
            customView = field
            // The name is trimmed before saving; an empty result is sent as it is.
            positiveButton(R.string.kids_salvar) { viewModel.putFamilyName(field.text.toString().trim(), family.id) }
            negativeButton(R.string.ui_cancelar) {}
        }.show()
    }

    private fun toastError(error: String) {
        // A blank error means there was no failure, so nothing is shown.
        if (error.isNotBlank()) Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }
}
