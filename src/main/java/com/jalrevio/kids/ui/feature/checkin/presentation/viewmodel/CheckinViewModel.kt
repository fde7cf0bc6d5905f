/*
 * Loads a list of kids for the family stored in Prefs and posts a check-in for one kid, publishing
 * each request's progress through its own LiveData. Both methods pass the stored token and ids to
 * a use case that returns a Flow of Resource, then turn every emission into a fresh BaseState:
 * Loading sets isLoading, Success carries the data, and Error carries the message or a fallback
 * text. showData and showLoader follow only the list state.
 */
package com.jalrevio.kids.ui.feature.checkin.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.jalrevio.commons.base.BaseState
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.commons.utils.NetworkData
import com.jalrevio.commons.utils.Resource
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.data.model.RequestCheckin
import com.jalrevio.kids.ui.feature.checkin.domain.use_case.GetCheckinListUseCase
import com.jalrevio.kids.ui.feature.checkin.domain.use_case.PostCheckinUseCase
import com.jalrevio.old.utils.Prefs

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class CheckinViewModel @Inject constructor(
    private val prefs: Prefs,
    private val getCheckinListUseCase: GetCheckinListUseCase,
    private val postCheckinUseCase: PostCheckinUseCase
) : BaseViewModel() {

    /**
     * Each update replaces the whole state, so a Loading emission drops the kids list and any
     * error from the previous result.
     */
    private val _stateGetKidsCheckin: MutableLiveData<BaseState<NetworkData<List<Kid>>>> =
        MutableLiveData(BaseState())
    val stateGetKidsCheckin: MutableLiveData<BaseState<NetworkData<List<Kid>>>> =
        _stateGetKidsCheckin

    private val _statePostCheckin: MutableLiveData<BaseState<NetworkData<RequestCheckin>>> =
        MutableLiveData(BaseState())
    val statePostCheckin: MutableLiveData<BaseState<NetworkData<RequestCheckin>>> =
        _statePostCheckin

    /**
     * Since both are read from the same isLoading flag, exactly one of showData and showLoader is
     * true for any state.
     */
    val showData: LiveData<Boolean> = stateGetKidsCheckin.map { !it.isLoading }
    val showLoader: LiveData<Boolean> = stateGetKidsCheckin.map { it.isLoading }

    /**
     * Each call starts a new collection in viewModelScope, which ends when the ViewModel is
     * cleared; the returned Job lets the caller cancel it sooner. A missing token is passed as an
     * empty string.
     */
    fun getCheckinList(): Job {
        return getCheckinListUseCase(
            prefs.token ?: "", prefs.idFamily
        ).onEach { result ->
            when (result) {
                is Resource.Success -> {
                    // Assigning value directly works because viewModelScope collects on the main
                    // dispatcher.
                    _stateGetKidsCheckin.value = BaseState(isLoading = false, data = result.data)
                }
                is Resource.Loading -> {
                    _stateGetKidsCheckin.value = BaseState(isLoading = true)
                }
                is Resource.Error -> {
                    _stateGetKidsCheckin.value = BaseState(
                        isLoading = false,
                        error = result.message ?: "An unexpected error occurred"
                    )
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Also passes prefs.idIgrejaSelecionada; results go only to statePostCheckin, so this call
     * does not reload the kids list or toggle showData and showLoader.
     */
    fun postCheckin(kid: Kid): Job {
        return postCheckinUseCase(
            prefs.token ?: "", kid, prefs.idIgrejaSelecionada, prefs.idFamily
        ).onEach { result ->
            when (result) {
                is Resource.Success -> {
                    _statePostCheckin.value = BaseState(isLoading = false, data = result.data)
                }
                is Resource.Loading -> {
                    _statePostCheckin.value = BaseState(isLoading = true)
                }
                is Resource.Error -> {
                    _statePostCheckin.value = BaseState(
                        isLoading = false,
                        error = result.message ?: "An unexpected error occurred"
                    )
                }
            }
        }.launchIn(viewModelScope)
    }
}
