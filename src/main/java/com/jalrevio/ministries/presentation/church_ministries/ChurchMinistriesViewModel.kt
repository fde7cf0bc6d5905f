/*
 * Holds the ministries list state for MinistriesActivity. getMinistries collects the use case's
 * flow in viewModelScope, so the collection is cancelled when the view model is cleared.
 */
package com.jalrevio.ministries.presentation.church_ministries

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalrevio.commons.base.BaseState
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.commons.extension.handleOpt
import com.jalrevio.commons.utils.Resource
import com.jalrevio.ministries.domain.model.Ministry
import com.jalrevio.ministries.domain.use_case.church_ministries.ChurchMinistriesUseCase
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** The church's ministries. */
@HiltViewModel
class ChurchMinistriesViewModel @Inject constructor(
    private val churchMinistriesUseCase: ChurchMinistriesUseCase
) : BaseViewModel() {

    val stateMinistries = MutableLiveData<BaseState<List<Ministry>>>()

    /**
     * Each Resource becomes a new BaseState with only one of isLoading, data or error given. Every
     * emission therefore replaces the previous one outright. An Error without a message gets a
     * fixed text.
     */
    fun getMinistries() =
        churchMinistriesUseCase(Prefs.token.handleOpt(), Prefs.idIgrejaSelecionada).onEach { resource ->
            stateMinistries.value = when (resource) {
                is Resource.Loading -> BaseState(isLoading = true)
                is Resource.Success -> BaseState(data = resource.data)
                is Resource.Error -> BaseState(error = resource.message ?: "An unexpected error occurred")
            }
        }.launchIn(viewModelScope)
}
