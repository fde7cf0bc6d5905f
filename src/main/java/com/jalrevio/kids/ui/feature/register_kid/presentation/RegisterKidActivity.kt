/*
 * Form for creating or editing a kid. Each text field and radio button is bound two-way to a
 * LiveData in RegisterKidViewModel. The view model holds the form, flags a bad birth date, enables
 * saving, and runs the register or update use case. A picked photo goes to the view model as a
 * File and comes back as the preview. Either save shows a toast and closes the screen on success,
 * or shows the error.
 */
package com.jalrevio.kids.ui.feature.register_kid.presentation

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.jalrevio.kids.R
import com.jalrevio.kids.common.imageFilePicker
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.databinding.ActivityRegisterKidBinding
import com.jalrevio.kids.ui.feature.register_kid.presentation.viewmodel.RegisterKidViewModel
import com.jalrevio.kids.ui.feature.register_kid.presentation.viewmodel.RegisterScreenState
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar

/** Adds a kid to the family or, with the "kid" extra, edits that kid. */
class RegisterKidActivity : BaseActivity() {

    private val viewModel: RegisterKidViewModel by viewModels()
    private lateinit var binding: ActivityRegisterKidBinding
    /**
     * Registered while the activity is constructed, because registerForActivityResult must be
     * called before the activity is started.
     */
    private val photoPicker = imageFilePicker { viewModel.photoFile.value = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterKidBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The nullable cast accepts a missing extra, which means a new kid.
        val kid = intent.getSerializableExtra("kid") as Kid?
        initDarkToolbar(binding.toolbar, getString(if (kid == null) R.string.kids_cadastrar_crianca else R.string.kids_editar_crianca))
        // The pattern comes first: the view model reads it as soon as a birth date is set.
        viewModel.dateFormatter.value = getString(R.string.data_format)
        // Only on a fresh start. After recreation the view model still holds the edited form, and
        // loading the kid again would overwrite the user's changes.
        if (kid != null && savedInstanceState == null) {
            viewModel.registerState = RegisterScreenState.EDIT
            viewModel.setKidProfileById(kid)
        }

        with(binding) {
            etName.bindTo(viewModel.name)
            etLastName.bindTo(viewModel.lastName)
            etBirthDate.bindTo(viewModel.birthDate)
            etRestrictions.bindTo(viewModel.restrictionsDescription)
            etMedic.bindTo(viewModel.medicObservationsDescription)
            etSpecialNeeds.bindTo(viewModel.specialNeedsDescription)
            // Each radio button reports to its own Boolean in the view model, one flag per button
            // of a pair.
            rbMale.bindTo(viewModel.genderMaleChecked)
            rbFemale.bindTo(viewModel.genderFemaleChecked)
            rbRestrictionsYes.bindTo(viewModel.restrictionsCheckedYes)
            rbRestrictionsNo.bindTo(viewModel.restrictionsCheckedNo)
            rbMedicYes.bindTo(viewModel.medicObservationsCheckedYes)
            rbMedicNo.bindTo(viewModel.medicObservationsCheckedNo)
            rbSpecialNeedsYes.bindTo(viewModel.specialNeedsCheckedYes)
            rbSpecialNeedsNo.bindTo(viewModel.specialNeedsCheckedNo)
            btnPhoto.setOnClickListener { photoPicker.launch("image/*") }
            btnSave.setOnClickListener { viewModel.onSaveClick() }
        }
        // stateError holds a string resource id, or null, which clears the field's error.
        viewModel.stateError.observe(this) { binding.etBirthDate.error = it?.let(::getString) }
        viewModel.isButtonEnabled.observe(this) { binding.btnSave.isEnabled = it }
        viewModel.updateProfilePhoto.observe(this) { Glide.with(this).load(it).into(binding.ivPhoto) }
        // Both saves share one handler, so creating and editing end the same way.
        listOf(viewModel.stateRegisterKid, viewModel.stateUpdateKid).forEach { state ->
            state.observe(this) {
                if (it.data == true) {
                    Toast.makeText(this, R.string.kids_crianca_salva, Toast.LENGTH_LONG).show()
                    finish()
                } else if (it.error.isNotBlank()) {
                    Toast.makeText(this, it.error, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** Two-way binding of a field and its form value. */
    private fun EditText.bindTo(value: MutableLiveData<String>) {
        // The equality checks stop a loop. setText fires doAfterTextChanged, which would otherwise
        // write the same text back and notify the observers again.
        value.observe(this@RegisterKidActivity) { if (text.toString() != it) setText(it) }
        doAfterTextChanged { if (value.value != it.toString()) value.value = it.toString() }
    }

    private fun CompoundButton.bindTo(value: MutableLiveData<Boolean>) {
        // The listener writes even an unchanged value back; the isChecked check stops the cycle on
        // the second pass.
        value.observe(this@RegisterKidActivity) { if (isChecked != it) isChecked = it }
        setOnCheckedChangeListener { _, checked -> value.value = checked }
    }
}
