/*
 * Backs a family management screen by loading the family and its checkout list, renaming the
 * family, changing its image and removing responsibles. Each public method calls a use case, turns
 * each emitted Resource into a BaseState written to one of the MutableLiveData fields, and
 * launches the flow in viewModelScope, returning the Job so callers can cancel it. The LiveData
 * values derived with map turn those states into view flags. Preferences are shared state:
 * getFamily stores the family id in prefs.idFamily, and getCheckoutList reads it when called, so
 * checkout results depend on a family having loaded first.
 */
package com.jalrevio.kids.ui.feature.manage.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.jalrevio.commons.base.BaseState
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.commons.utils.NetworkData
import com.jalrevio.commons.utils.Resource
import com.jalrevio.kids.common.OnDeleteResponsibleCase
import com.jalrevio.kids.data.model.Family
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.ui.feature.checkout.domain.use_case.GetCheckoutUseCase
import com.jalrevio.kids.ui.feature.manage.domain.use_case.DeleteInvitedResponsibleUseCase
import com.jalrevio.kids.ui.feature.manage.domain.use_case.DeleteResponsibleUseCase
import com.jalrevio.kids.ui.feature.manage.domain.use_case.GetFamilyUseCase
import com.jalrevio.kids.ui.feature.manage.domain.use_case.PutFamilyImageUseCase
import com.jalrevio.kids.ui.feature.manage.domain.use_case.PutFamilyNameUseCase
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class ManageFamilyViewModel @Inject constructor(
    private val getFamilyUseCase: GetFamilyUseCase,
    private val getCheckoutUseCase: GetCheckoutUseCase,
    private val putFamilyImageUseCase: PutFamilyImageUseCase,
    private val putFamilyNameUseCase: PutFamilyNameUseCase,
    private val deleteResponsibleUseCase: DeleteResponsibleUseCase,
    private val deleteInvitedResponsibleUseCase: DeleteInvitedResponsibleUseCase,
    private val prefs: Prefs
) : BaseViewModel() {

    /**
     * Every derived family value below (name, id, showData, showLoader) is recomputed from this
     * state on each write.
     */
    val stateFamily = MutableLiveData(BaseState<Family>(false))
    val stateGetCheckoutList =
        MutableLiveData(BaseState<NetworkData<List<Kid>>>(isLoading = false))
    val updateState = MutableLiveData(BaseState<Boolean>(isLoading = false))
    val statePutImage = MutableLiveData(BaseState<Boolean?>(isLoading = false))
    val deleteResponsibleState =
        MutableLiveData(BaseState<OnDeleteResponsibleCase?>(isLoading = false))
    val leaveFamilyState =
        MutableLiveData(BaseState<OnDeleteResponsibleCase?>(isLoading = false))

    val name: LiveData<String?> = stateFamily.map { it.data?.name }
    /**
     * With no loaded family the template still renders, giving the text "ID: null".
     */
    val id: LiveData<String> = stateFamily.map { "ID: ${it.data?.id}" }
    /**
     * showData and showLoader read the same flag, so they are always opposites.
     */
    val showData: LiveData<Boolean> = stateFamily.map { !it.isLoading }
    val showLoader: LiveData<Boolean> = stateFamily.map { it.isLoading }
    /**
     * Only a successful getFamily whose family has an image URL writes this. A later family
     * without an image leaves the previous value in place.
     */
    var updateImage = MutableLiveData<Any?>(null)
    /**
     * These three flags compare the same data field, so at most one is true at a time. During
     * Loading the data is null, so all three are false.
     */
    val showDialogRemoveResponsibleOpenCheckIn: LiveData<Boolean> =
        deleteResponsibleState.map { it.data == OnDeleteResponsibleCase.ERROR_RESPONSIBLE_OPEN_CHECK_IN }
    val showDialogRemoveResponsibleOpenCheckInRequest: LiveData<Boolean> =
        deleteResponsibleState.map { it.data == OnDeleteResponsibleCase.ERROR_RESPONSIBLE_OPEN_CHECK_IN_REQUEST }
    val reloadList: LiveData<Boolean> = deleteResponsibleState.map { it.data == OnDeleteResponsibleCase.SUCCESS }

    /**
     * Mirrors the delete-responsible flags, but reads leaveFamilyState so the leave flow raises
     * its own dialogs.
     */
    val showDialogLeaveFamilyOpenCheckIn: LiveData<Boolean> =
        leaveFamilyState.map { it.data == OnDeleteResponsibleCase.ERROR_RESPONSIBLE_OPEN_CHECK_IN }
    val showDialogLeaveFamilyOpenCheckInRequest: LiveData<Boolean> =
        leaveFamilyState.map { it.data == OnDeleteResponsibleCase.ERROR_RESPONSIBLE_OPEN_CHECK_IN_REQUEST }
    val leaveFamily: LiveData<Boolean> = leaveFamilyState.map { it.data == OnDeleteResponsibleCase.SUCCESS }

    /**
     * The family is fetched for the church id held in prefs when this is called.
     */
    fun getFamily(): Job = getFamilyUseCase(prefs.token.orEmpty(), prefs.idIgrejaSelecionada)
        .onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    stateFamily.value = BaseState(isLoading = true)
                }
                is Resource.Success -> {
                    // The id is saved before stateFamily is published, so an observer that reacts
                    // by calling getCheckoutList already reads the new id.
                    result.data?.let { prefs.idFamily = it.id }
                    stateFamily.value = BaseState(isLoading = false, data = result.data)
                    result.data?.image?.url?.let { updateImage.value = it }
                }
                is Resource.Error -> {
                    // Error drops any earlier data, so name becomes null and showData becomes true
                    // once loading ends.
                    stateFamily.value = BaseState(
                        isLoading = false,
                        error = result.message ?: "An unexpected error occurred"
                    )
                }
            }
        }.launchIn(viewModelScope)

    /**
     * prefs.idFamily is read once, when this is called, so a later getFamily does not redirect a
     * running call.
     */
    fun getCheckoutList(): Job =
        getCheckoutUseCase(prefs.token.orEmpty(), prefs.idFamily).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    // Loading and Error both publish a state with no data, so any earlier list is
                    // not kept while reloading or after a failure.
                    stateGetCheckoutList.value = BaseState(isLoading = true)
                }
                is Resource.Success -> {
                    stateGetCheckoutList.value =
                        BaseState(isLoading = false, data = result.data)
                }
                is Resource.Error -> {
                    stateGetCheckoutList.value = BaseState(
                        isLoading = false,
                        error = result.message ?: "An unexpected error occurred"
                    )
                }
            }
        }.launchIn(viewModelScope)

    /**
     * Unlike the other methods, this one never publishes a loading state, so observers of
     * statePutImage cannot show progress for the upload.
     */
    fun putFamilyImage(family: Family, image: File?): Job =
        putFamilyImageUseCase(prefs.token.orEmpty(), family, image).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                }
                is Resource.Success -> {
                    // Success and Error are published here. Loading leaves statePutImage unchanged.
                    statePutImage.value = (BaseState(isLoading = false, data = result.data))
                }
                is Resource.Error -> {
                    // isLoading is not passed here and comes from BaseState's default.
                    statePutImage.value = BaseState(error = result.message ?: "An unexpected error occurred")
                }
            }
        }.launchIn(viewModelScope)

    /**
     * The id argument is forwarded to the use case unchanged. The family id in prefs is not used.
     */
    fun putFamilyName(name: String, id: Int): Job =
        putFamilyNameUseCase(prefs.token.orEmpty(), name, id).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    updateState.value = BaseState(isLoading = true)
                }
                is Resource.Success -> {
                    updateState.value =
                        BaseState(isLoading = false, data = result.data)
                }
                is Resource.Error -> {
                    // As with the image update, isLoading is left to BaseState's default on Error.
                    updateState.value = BaseState(error = result.message ?: "An unexpected error occurred")
                }
            }
        }.launchIn(viewModelScope)

    /**
     * Both Success and Error publish result.data rather than a message, so the outcome travels as
     * an OnDeleteResponsibleCase. For example, an Error carrying ERROR_RESPONSIBLE_OPEN_CHECK_IN
     * sets showDialogRemoveResponsibleOpenCheckIn to true. An Error with null data sets all three
     * flags to false.
     */
    fun deleteResponsible(family: Family, responsible: Family.Responsavel): Job =
        deleteResponsibleUseCase(prefs.token.orEmpty(), family, responsible).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    deleteResponsibleState.value = BaseState(isLoading = true)
                }
                is Resource.Success -> {
                    deleteResponsibleState.value =
                        BaseState(isLoading = false, data = result.data)
                }
                is Resource.Error -> {
                    deleteResponsibleState.value =
                        BaseState(isLoading = false, data = result.data)
                }
            }
        }.launchIn(viewModelScope)

    /**
     * Calls the same use case as deleteResponsible but writes leaveFamilyState. A SUCCESS
     * therefore sets leaveFamily instead of reloadList, and the open check-in cases raise the
     * leave dialogs.
     */
    fun deleteResponsibleLeaveFamily(family: Family, responsible: Family.Responsavel): Job =
        deleteResponsibleUseCase(prefs.token.orEmpty(), family, responsible).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    leaveFamilyState.value = BaseState(isLoading = true)
                }
                is Resource.Success -> {
                    leaveFamilyState.value =
                        BaseState(isLoading = false, data = result.data)
                }
                is Resource.Error -> {
                    leaveFamilyState.value =
                        BaseState(isLoading = false, data = result.data)
                }
            }
        }.launchIn(viewModelScope)

    /**
     * Shares deleteResponsibleState with deleteResponsible, so removing an invited responsible
     * drives the same reload and dialog flags. If both run at once, whichever emits last decides
     * the flags.
     */
    fun deleteInvitedResponsible(family: Family, responsible: Family.Responsavel): Job =
        deleteInvitedResponsibleUseCase(prefs.token.orEmpty(), family, responsible).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    deleteResponsibleState.value = BaseState(isLoading = true)
                }
                is Resource.Success -> {
                    deleteResponsibleState.value =
                        BaseState(isLoading = false, data = result.data)
                }
                is Resource.Error -> {
                    deleteResponsibleState.value =
                        BaseState(isLoading = false, data = result.data)
                }
            }
        }.launchIn(viewModelScope)
}
