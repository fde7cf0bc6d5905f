/*
 * Drives a form for adding or editing a kid's profile. Each form-field LiveData feeds a
 * MediatorLiveData that re-runs every validation rule on each change and exposes whether saving is
 * allowed. setKidProfileById fills those fields from an API model, while onSaveClick builds a Kid
 * from them and sends it through the post or put use case chosen by registerState, mapping each
 * use case's Resource flow into a BaseState. dateFormatter must hold a date pattern before dates
 * are validated, loaded or sent, because several paths read it with !!.
 */
package com.jalrevio.kids.ui.feature.register_kid.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.jalrevio.commons.base.BaseState
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.commons.utils.Resource
import com.jalrevio.commons.utils.ValidateDate
import com.jalrevio.kids.R
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.ui.feature.register_kid.domain.use_case.PostRegisterKidUseCase
import com.jalrevio.kids.ui.feature.register_kid.domain.use_case.PutUpdateKidUseCase
import com.jalrevio.kids.ui.feature.register_kid.domain.use_case.ValidateDateUseCase
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class RegisterKidViewModel @Inject constructor(
    private val postRegisterKidUseCase: PostRegisterKidUseCase,
    private val putUpdateKidUseCase: PutUpdateKidUseCase,
    private val prefs: Prefs
) : BaseViewModel() {


    /**
     * Built by setDataKid and read by registerKid and updateKid; it is assigned only while
     * isButtonEnabled is true, so those calls rely on the form having passed validation first.
     */
    lateinit var dataKid: Kid

    /**
     * Selects the save path in onSaveClick: ADD posts a new kid and EDIT puts an update, compared
     * by enum name.
     */
    var registerState = RegisterScreenState.ADD

    /**
     * Each holds a BaseState that is replaced for every emitted Resource with loading, an error
     * message or success data.
     */
    val stateRegisterKid = MutableLiveData(BaseState<Boolean>())
    val stateUpdateKid = MutableLiveData(BaseState<Boolean>())
    /**
     * The kid being edited, set through postValue in setKidProfileById; updateKid reads only its
     * id.
     */
    private val dataKidSelect: MutableLiveData<Kid?> = MutableLiveData(null)

    /**
     * Each new file emitted here marks the image as loaded and is copied into updateProfilePhoto
     * by the hasImageLoaded mediator.
     */
    var photoFile: MutableLiveData<File> = MutableLiveData()
    /**
     * Date pattern used to validate birthDate, to re-format the API birth date, and sent as
     * dateFormat to both use cases; those paths read it with !!, so it must be set first.
     */
    var dateFormatter: MutableLiveData<String> = MutableLiveData()

    /** SCREEN REGISTER*/
    val showLoader = MutableLiveData<Boolean>()
    val name = MutableLiveData<String>()
    val lastName = MutableLiveData<String>()
    val birthDate = MutableLiveData<String>()
    val genderMaleChecked = MutableLiveData(false)
    val genderFemaleChecked = MutableLiveData(false)
    val restrictionsCheckedYes = MutableLiveData(false)
    val restrictionsDescription = MutableLiveData<String>()
    val restrictionsCheckedNo = MutableLiveData(false)
    val medicObservationsCheckedYes = MutableLiveData(false)
    val medicObservationsDescription = MutableLiveData<String>()
    val medicObservationsCheckedNo = MutableLiveData(false)
    val specialNeedsCheckedYes = MutableLiveData(false)
    val specialNeedsDescription = MutableLiveData<String>()
    val specialNeedsCheckedNo = MutableLiveData(false)

    /** DISABLE BUTTON*/
    private val disableButton: MutableLiveData<Boolean> = MutableLiveData()

    //state image
    val updateProfilePhoto: MutableLiveData<Any?> = MutableLiveData()
    /**
     * Becomes true on any emission from updateProfilePhoto or photoFile, null included, and
     * nothing here sets it back to false; its sources run only while isButtonEnabled observes it.
     */
    private val hasImageLoaded: MediatorLiveData<Boolean>
    /**
     * String resource id describing the birth date error, or null when there is none.
     */
    val stateError: LiveData<Int?>

    val isButtonEnabled: MediatorLiveData<Boolean>

    init {
        /** SCREEN REGISTER */
        hasImageLoaded = MediatorLiveData<Boolean>().apply {
            addSource(updateProfilePhoto) { value = true }
            addSource(photoFile) {
                value = true
                // Forwarding the file also fires the updateProfilePhoto source above, which sets
                // the same true value again.
                updateProfilePhoto.value = it
            }
        }
        stateError = birthDate.map { date ->
            if (date.length == 10) {
                when {
                    !ValidateDate.isValid(
                        birthDate.value!!,
                        dateFormatter.value!!
                    ) -> R.string.error_date_invalid

                    // A well-formed date that fails validateDate maps to the age resource.
                    !validateDate() -> R.string.error_age_must_18_years

                    else -> null
                }
            } else {
                null
            }
        }
        // Recomputes the full validation whenever any form field or the image flag changes, so the
        // button reflects the latest combination; sources run only while something observes this
        // mediator.
        isButtonEnabled = MediatorLiveData<Boolean>().apply {
            /** SCREEN REGISTER */
            addSource(name) { value = validateSuccessfulEnableButton() }
            addSource(lastName) { value = validateSuccessfulEnableButton() }
            addSource(birthDate) { value = validateSuccessfulEnableButton() }
            addSource(genderMaleChecked) { value = validateSuccessfulEnableButton() }
            addSource(genderFemaleChecked) { value = validateSuccessfulEnableButton() }
            addSource(restrictionsCheckedYes) { value = validateSuccessfulEnableButton() }
            addSource(restrictionsCheckedNo) { value = validateSuccessfulEnableButton() }
            addSource(restrictionsDescription) { value = validateSuccessfulEnableButton() }
            addSource(medicObservationsCheckedYes) {
                value = validateSuccessfulEnableButton()
            }
            addSource(medicObservationsCheckedNo) { value = validateSuccessfulEnableButton() }
            addSource(medicObservationsDescription) {
                value = validateSuccessfulEnableButton()
            }
            addSource(specialNeedsCheckedYes) { value = validateSuccessfulEnableButton() }
            addSource(specialNeedsCheckedNo) { value = validateSuccessfulEnableButton() }
            addSource(specialNeedsDescription) { value = validateSuccessfulEnableButton() }
            /** Image and Disable btn */
            addSource(hasImageLoaded) { value = validateSuccessfulEnableButton() }
            // Unlike the other sources this one skips validation, so a true from setKidProfileById
            // forces the button off until the next field change re-runs the checks.
            addSource(disableButton) { value = !disableButton.value!! }
            // Starts disabled before any source has emitted.
            this.value = false
        }
    }

    fun onSaveClick() {
        showLoader.value = true
        // showLoader is raised before the request; a state matching neither name does nothing
        // beyond that.
        if (registerState.name == RegisterScreenState.ADD.name) {
            setDataKid()
            registerKid(photoFile.value)
        } else if (registerState.name == RegisterScreenState.EDIT.name) {
            setDataKid()
            updateKid(photoFile.value)
        }
    }

    /**
     * Collects the post use case's flow in viewModelScope, so collection is cancelled when the
     * ViewModel is cleared; a null token is sent as an empty string.
     */
    private fun registerKid(file: File?): Job {
        return postRegisterKidUseCase(
            token = prefs.token ?: "",
            idIgreja = prefs.idIgrejaSelecionada,
            idFamilia = prefs.idFamily,
            data = dataKid,
            file = file,
            dateFormat = dateFormatter.value!!
        ).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    stateRegisterKid.value = BaseState(isLoading = true)
                }

                is Resource.Error -> {
                    // A missing error message falls back to a fixed English text.
                    stateRegisterKid.value =
                        BaseState(error = result.message ?: "An unexpected error occurred")
                }

                is Resource.Success -> {
                    // An empty error string accompanies the success data.
                    stateRegisterKid.value = BaseState(data = result.data, error = "")

                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * kidId comes from the kid posted by setKidProfileById and is null if none was selected.
     */
    fun updateKid(file: File?): Job {
        // The flow maps to stateUpdateKid the same way registerKid maps to stateRegisterKid.
        // Because dataKidSelect is set with postValue, a call made in the same main-thread pass
        // right after setKidProfileById still sees the previous kid.
        return putUpdateKidUseCase(
            token = prefs.token ?: "",
            idIgreja = prefs.idIgrejaSelecionada,
            idFamilia = prefs.idFamily,
            kidId = dataKidSelect.value?.id,
            data = dataKid,
            file = file,
            dateFormat = dateFormatter.value!!
        ).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    stateUpdateKid.value = BaseState(isLoading = true)
                }

                is Resource.Error -> {
                    stateUpdateKid.value =
                        BaseState(error = result.message ?: "An unexpected error occurred")
                }

                is Resource.Success -> {
                    stateUpdateKid.value = BaseState(data = result.data, error = "")
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Anything other than the male flag being true yields "female", including neither flag being
     * set; validateGender keeps that case from passing validation.
     */
    private fun getGender(): String {
        return if (genderMaleChecked.value == true) {
            "male"
        } else {
            "female"
        }
    }

    /**
     * Fills the form from an existing kid for editing; fields are assigned with setValue, so each
     * assignment re-runs the button validation immediately.
     */
    fun setKidProfileById(kid: Kid) {
        dataKidSelect.postValue(kid)
        val birthDate = kid.birthDate
        val formatterAPI = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Parses the API date "yyyy-MM-dd" with the default locale; a malformed string throws
        // ParseException, and a null birthDate leaves the field unchanged.
        val date: Date? = birthDate?.let { formatterAPI.parse(it) }

        // Re-formats into the screen pattern, e.g. "2015-03-07" becomes "07/03/2015" for
        // "dd/MM/yyyy"; the resulting 10-character string also triggers the stateError checks.
        val format = SimpleDateFormat(dateFormatter.value)
        this.name.value = kid.name ?: ""
        this.lastName.value = kid.lastName ?: ""
        if (date != null) {
            this.birthDate.value = format.format(date)
        }
        this.specialNeedsCheckedYes.value = kid.specialNeeds ?: false
        this.specialNeedsDescription.value = kid.specialNeedsDescription ?: ""
        this.restrictionsDescription.value = kid.foodRestriction ?: ""
        this.medicObservationsDescription.value = kid.medicalObservations ?: ""
        // Setting the URL, even a null one, marks hasImageLoaded true.
        this.updateProfilePhoto.value = kid.image?.url
        // Posted rather than set, so it is applied after the synchronous assignments below and
        // leaves the button disabled once loading finishes.
        this.disableButton.postValue(true)
        // Only the matching flag is set to true; an unrecognised gender leaves both flags as they
        // were.
        when (kid.gender) {
            "male" -> {
                genderMaleChecked.value = true
            }

            "female" -> {
                genderFemaleChecked.value = true
            }

            else -> {}
        }
        if (kid.specialNeeds == true) {
            specialNeedsCheckedYes.value = true
        } else {
            specialNeedsCheckedNo.value = true
        }
        // Yes or No follows nullness only, so a non-null blank value checks Yes with a blank
        // description, which validateRestrictions rejects until text is entered.
        if (kid.foodRestriction == null) {
            restrictionsCheckedNo.value = true
        } else {
            restrictionsCheckedYes.value = true
        }
        if (kid.medicalObservations == null) {
            medicObservationsCheckedNo.value = true
        } else {
            medicObservationsCheckedYes.value = true
        }
    }

    private fun setDataKid() {
        // When the button is off, dataKid is left unchanged.
        if (isButtonEnabled.value == true) {
            this.dataKid = Kid(
                name = this.name.value?.trim().toString(),
                lastName = this.lastName.value?.trim().toString(),
                birthDate = this.birthDate.value?.trim().toString(),
                gender = this.getGender(),
                hasAllergies = this.restrictionsCheckedYes.value ?: false,
                allergiesDescription = if (this.restrictionsCheckedYes.value == true) {
                    // Descriptions are sent trimmed only when their Yes flag is set; otherwise an
                    // empty string replaces any text still in the field.
                    this.restrictionsDescription.value?.trim()
                } else {
                    ""
                },
                hasMedicalObservations = this.medicObservationsCheckedYes.value ?: false,
                medicalObservationsDescription =
                if (this.medicObservationsCheckedYes.value == true) {
                    this.medicObservationsDescription.value?.trim()
                } else {
                    ""
                },
                specialNeeds = this.specialNeedsCheckedYes.value ?: false,
                specialNeedsDescription = if (this.specialNeedsCheckedYes.value == true) {
                    this.specialNeedsDescription.value?.trim()
                } else {
                    ""
                }
            )
        }
    }

    /**
     * Checks short-circuit in this order, so validateDate, which reads dateFormatter with !!, runs
     * only after the name, image, gender and all three yes/no groups pass.
     */
    private fun validateSuccessfulEnableButton(): Boolean {
        return (validateName()
                && this.hasImageLoaded.value == true
                && validateGender()
                && validateRestrictions()
                && validateMedicObservations()
                && validateSpecialNeeds()
                && validateDate()
                )
    }

    private fun validateName(): Boolean {
        return (!this.name.value?.trim().isNullOrBlank()) && (!this.lastName.value?.trim()
            .isNullOrBlank())
    }

    /**
     * Passes the raw birthDate, possibly null, to ValidateDateUseCase; when the date is
     * well-formed, stateError reports a false result here with the age message.
     */
    private fun validateDate(): Boolean {
        return ValidateDateUseCase.execute(birthDate.value, dateFormatter.value!!)
    }

    private fun validateGender(): Boolean {
        return this.genderFemaleChecked.value == true || this.genderMaleChecked.value == true
    }

    /**
     * Reduces to: No is checked, or Yes is checked with a non-blank description; e.g. Yes with "
     * " fails, while No passes whatever the description holds. The two methods below apply the
     * same rule to their own fields.
     */
    private fun validateRestrictions(): Boolean {
        return (restrictionsCheckedYes.value == true || restrictionsCheckedNo.value == true)
                && ((restrictionsCheckedYes.value == true && !restrictionsDescription.value.isNullOrBlank())
                || restrictionsCheckedNo.value == true)
    }

    private fun validateMedicObservations(): Boolean {
        return (medicObservationsCheckedYes.value == true || medicObservationsCheckedNo.value == true)
                && ((medicObservationsCheckedYes.value == true && !medicObservationsDescription.value.isNullOrBlank())
                || medicObservationsCheckedNo.value == true)
    }

    private fun validateSpecialNeeds(): Boolean {
        return (specialNeedsCheckedYes.value == true || specialNeedsCheckedNo.value == true)
                && ((specialNeedsCheckedYes.value == true && !specialNeedsDescription.value.isNullOrBlank())
                || specialNeedsCheckedNo.value == true)
    }


}
