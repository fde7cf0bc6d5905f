/*
 * Exposes settings-screen state and one-shot UI events to a data-bound view. Visibility flags and
 * labels are read once from Prefs when the view model is built. The three notification switches
 * start from stored Prefs flags, and their handlers re-send the switch value as an Event. Each
 * click handler posts a fresh Event to a private MutableLiveData, which the view observes through
 * a read-only LiveData getter.
 */
package com.jalrevio.settings.ui.feature.settings_options.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.old.utils.Prefs
import com.jalrevio.old.utils.extensions.Event
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val prefs: Prefs
) : BaseViewModel() {

    val settingsState: MutableLiveData<Enum<SettingsScreen>> = MutableLiveData()

    /**
     * Evaluated once at construction. It is null when Prefs holds no user, otherwise true only for
     * a nonzero user id, and it does not change afterwards.
     */
    val hasUserLogged = prefs.user?.let { it.id != 0 }

    /**
     * True only when the current screen's name is "APP_LIST"; a null state yields false. As a
     * mapped LiveData it is recomputed only while something observes it.
     */
    val isAppListState = Transformations.map(settingsState) {
        settingsState.value?.name == "APP_LIST"
    }

    /**
     * Passes isAppListState through unchanged, so the church selector shows exactly on the
     * APP_LIST screen.
     */
    val isVisibleSelectChurch =
        Transformations.map(isAppListState) { isAppList ->
            isAppList
        }

    /**
     * Null without church info; otherwise true when at least one store URL is non-blank. For
     * example, a blank Apple URL with a filled Google Play URL still shows the button.
     */
    val isVisibleBtnShare = prefs.infoIgreja?.let {
        it.urlAppleStore.isNullOrBlank().not() || it.urlGooglePlay.isNullOrBlank().not()
    }

    val textNameChurch = prefs.infoIgreja?.nome
    val textVersionApp = MutableLiveData<String>()
    val showDeveloperDataState = MutableLiveData<Boolean>()

    // checked's switches properties
    // checked's switch do live
    val isCheckedSwitchLive = MutableLiveData(prefs.notificacaoAoVivo)
    private val _checkedSwitchLiveState = MutableLiveData<Event<Boolean>>()
    val checkedSwitchLiveState: LiveData<Event<Boolean>> get() = _checkedSwitchLiveState

    // checked's switch do event´s
    val isCheckedSwitchEvents = MutableLiveData(prefs.notificacaoEventos)
    private val _checkedSwitchEventsState = MutableLiveData<Event<Boolean>>()
    val checkedSwitchEventsState: LiveData<Event<Boolean>> get() = _checkedSwitchEventsState

    // checked's switch do news´
    val isCheckedSwitchNews = MutableLiveData(prefs.notificacaoNoticias)
    private val _checkedSwitchNewsState = MutableLiveData<Event<Boolean>>()
    val checkedSwitchNewsState: LiveData<Event<Boolean>> get() = _checkedSwitchNewsState


    // buttons listeners events
    private val _btnTermsState = MutableLiveData<Event<Boolean>>()
    val btnTermsState: LiveData<Event<Boolean>> get() = _btnTermsState

    private val _btnPrivacyPolicyState = MutableLiveData<Event<Boolean>>()
    val btnPrivacyPolicyState: LiveData<Event<Boolean>> get() = _btnPrivacyPolicyState

    private val _btnShareState = MutableLiveData<Event<Boolean>>()
    val btnShareState: LiveData<Event<Boolean>> get() = _btnShareState

    private val _btnChangeChurchState = MutableLiveData<Event<Boolean>>()
    val btnChangeChurchState: LiveData<Event<Boolean>> get() = _btnChangeChurchState

    private val _btnAboutDeveloperState = MutableLiveData<Event<Boolean>>()
    val btnAboutDeveloperState: LiveData<Event<Boolean>> get() = _btnAboutDeveloperState

    private val _btnDeleteAccountState = MutableLiveData<Event<Boolean>>()
    val btnDeleteAccountState: LiveData<Event<Boolean>> get() = _btnDeleteAccountState


    /**
     * Sends whatever isCheckedSwitchLive holds at call time, so the new checked state must already
     * be written into it. A new Event wraps the value on every call, even when it is unchanged.
     */
    fun onChangeCheckedSwitchLive() {
        _checkedSwitchLiveState.value = Event(isCheckedSwitchLive.value)
    }

    fun onChangeCheckedSwitchEvents() {
        _checkedSwitchEventsState.value = Event(isCheckedSwitchEvents.value)
    }

    fun onChangeCheckedSwitchNews() {
        _checkedSwitchNewsState.value = Event(isCheckedSwitchNews.value)
    }

    fun onClickButtonTerms() {
        _btnTermsState.value = Event(true)
    }

    fun onClickButtonPrivacyPolicy() {
        _btnPrivacyPolicyState.value = Event(true)
    }

    fun onClickButtonShare() {
        _btnShareState.value = Event(true)
    }

    /**
     * Carries isAppListState's current value, which can still be null if that mapped LiveData has
     * never been observed.
     */
    fun onClickButtonChangeChurch() {
        _btnChangeChurchState.value = Event(isAppListState.value)
    }

    fun onClickButtonAboutDeveloper() {
        _btnAboutDeveloperState.value = Event(true)
    }

    fun onClickButtonDeleteAccount() {
        _btnDeleteAccountState.value = Event(true)
    }
}
