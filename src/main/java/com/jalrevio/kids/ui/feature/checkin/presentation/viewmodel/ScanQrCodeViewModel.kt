/*
 * Sends a QR code string, with the stored token and prefs.idIgrejaSelecionada, to a validation use
 * case and publishes that use case's Flow of Resource as BaseState values in stateValidateQrCode.
 * Loading sets isLoading, Success carries the ResponseQRCode data, and Error carries the message
 * or a fallback text.
 */
package com.jalrevio.kids.ui.feature.checkin.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jalrevio.commons.base.BaseState
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.commons.utils.NetworkData
import com.jalrevio.commons.utils.Resource
import com.jalrevio.kids.data.model.ResponseQRCode
import com.jalrevio.kids.ui.feature.checkin.domain.use_case.ValidateQRCodeUseCase
import com.jalrevio.old.utils.Prefs

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class ScanQrCodeViewModel @Inject constructor(
    private val prefs: Prefs,
    private val validateQRCodeUseCase: ValidateQRCodeUseCase
) : BaseViewModel() {

    private val _stateValidateQrCode: MutableLiveData<BaseState<NetworkData<ResponseQRCode>>> =
        MutableLiveData(BaseState())
    val stateValidateQrCode: MutableLiveData<BaseState<NetworkData<ResponseQRCode>>> =
        _stateValidateQrCode

    /**
     * Every call launches a separate collection in viewModelScope, and all of them write to the
     * same LiveData, so after two quick scans the last emission wins. The returned Job can cancel
     * a validation early.
     */
    fun validateQrCode(QrCode: String): Job {
        return validateQRCodeUseCase(
            prefs.token ?: "", prefs.idIgrejaSelecionada, QrCode
        ).onEach { result ->
            when (result) {
                is Resource.Success -> {
                    _stateValidateQrCode.value = BaseState(isLoading = false, data = result.data)
                }
                is Resource.Loading -> {
                    // A new BaseState drops the previous response, so observers see no data while
                    // the check runs.
                    _stateValidateQrCode.value = BaseState(isLoading = true)
                }
                is Resource.Error -> {
                    _stateValidateQrCode.value = BaseState(
                        isLoading = false,
                        error = result.message ?: "An unexpected error occurred"
                    )
                }
            }
        }.launchIn(viewModelScope)
    }
}
