/*
 * Loads the family's kid list for checkout and publishes it, with loading, content and emptiness
 * flags and the responsible person's contact details, as LiveData. getCheckoutList collects the
 * use case flow in viewModelScope, and each emission replaces stateGetCheckoutList, from which the
 * three mapped values are derived. Only a Success emission calls setupBindingData, which reads the
 * user from prefs, so the two translation labels must be set before the list loads.
 */
package com.jalrevio.kids.ui.feature.checkout.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.jalrevio.commons.base.BaseState
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.commons.utils.NetworkData
import com.jalrevio.commons.utils.Resource
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.ui.feature.checkout.domain.use_case.GetCheckoutUseCase
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import javax.inject.Inject

@HiltViewModel
class SelectKidCheckoutViewModel @Inject constructor(
    private val getCheckoutUseCase: GetCheckoutUseCase,
    private val prefs: Prefs
): BaseViewModel() {

    val stateGetCheckoutList = MutableLiveData(BaseState<NetworkData<List<Kid>>>())
    val showLoader = stateGetCheckoutList.map { it.isLoading}
    val showData = stateGetCheckoutList.map { !it.isLoading}
    /**
     * Null rather than false while loading or after an error, because the state then holds no
     * data.
     */
    val listNotEmpty = stateGetCheckoutList.map { it.data?.data?.isNotEmpty() }

    val responsableName = MutableLiveData<String>()
    val responsablePhone = MutableLiveData<String>()
    val responsableMail = MutableLiveData<String>()
    val responsableProfilePhoto = MutableLiveData<String>()

    var telephoneTranslation: String = " "
    var emailTranslation: String = " "

    /**
     * A missing token becomes an empty string. Each call starts another collection, and the
     * returned Job can cancel it.
     */
    fun getCheckoutList(): Job = getCheckoutUseCase.invoke(prefs.token ?: "", prefs.idFamily)
        .onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    // Replacing the whole state clears any earlier data or error.
                    stateGetCheckoutList.value = BaseState(isLoading = true)
                }
                is Resource.Success -> {
                    stateGetCheckoutList.value =  BaseState(isLoading = false, data = result.data)
                    setupBindingData()
                }
                is Resource.Error -> {
                    stateGetCheckoutList.value = BaseState(
                        isLoading = false,
                        error = result.message ?: "An unexpected error occurred"
                    )
                }
            }
        }.launchIn(viewModelScope)

    private fun setupBindingData(){
        // Null parts are dropped, so nome "Ana" with no sobrenome gives "Ana".
        responsableName.value = listOfNotNull(prefs.usuario?.nome, prefs.usuario?.sobrenome).joinToString(" ")
        // For example, label "Telefone" and phone "123" give "TELEFONE: 123". A null phone prints
        // as "NULL".
        responsablePhone.value = "$telephoneTranslation: ${prefs.usuario?.telefone}".uppercase()
        responsableMail.value = "$emailTranslation: ${prefs.usuario?.email}".uppercase()
        // When there is no URL, the previous photo value is kept.
        prefs.usuario?.image?.url?.let { responsableProfilePhoto.value = it }
    }

}
