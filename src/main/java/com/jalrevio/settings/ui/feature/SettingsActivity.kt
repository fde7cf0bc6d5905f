/*
 * Wires the settings layout to SettingsViewModel. The activity sets the screen kind and the
 * version text, applies the fixed visibilities, and turns each button click into a view-model
 * call. Each answer comes back as a one-shot Event LiveData observed here, which then opens a
 * page, shares, changes church, toggles the developer's data or confirms account deletion through
 * UsuarioViewModel. Each notification switch writes its state into the view model and, through the
 * matching event, into Prefs.
 */
package com.jalrevio.settings.ui.feature

import android.os.Bundle
import android.widget.CompoundButton
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import com.jalrevio.old.utils.extensions.Event
import com.jalrevio.settings.ui.feature.databinding.ActivitySettingsBinding
import com.jalrevio.settings.ui.feature.settings_options.presentation.viewmodel.SettingsScreen
import com.jalrevio.settings.ui.feature.settings_options.presentation.viewmodel.SettingsViewModel
import com.jalrevio.ui.jalrevioFailureToast
import com.jalrevio.ui.old.dialog.displayYesOrNoDialogHorizontalVersionTwo
import com.jalrevio.welcome.ListaIgrejasActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.jetbrains.anko.browse
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

/**
 * The app's settings: the notification switches (kept in Prefs), the terms and privacy pages,
 * sharing the app's store link, changing church (in builds where the church is chosen from a
 * list), the church's name and the app's version, the developer's data, and deleting the
 * signed-in account. Opened from the home screen.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class SettingsActivity : Hilt_SettingsActivity() {

    /**
     * Supplies org and versionName, which decide the screen kind and the version text.
     */
    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo

    private lateinit var binding: ActivitySettingsBinding
    private val viewModel: SettingsViewModel by viewModels()
    private val usuarioViewModel: UsuarioViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.settings_titulo))

        viewModel.settingsState.value =
            if (ValidationUtil.isAppOne(buildConfigInfo.org) || ValidationUtil.isAppConnect(this)) SettingsScreen.APP_LIST
            else SettingsScreen.SINGLE_CHURCH
        viewModel.textVersionApp.value = getString(R.string.settings_versao, buildConfigInfo.versionName)

        // Read once and not observed, so these three views keep their values while the screen is
        // open.
        binding.textNameChurch.text = viewModel.textNameChurch
        // The == true comparison makes a null value hide the button.
        binding.btnShare.isVisible = viewModel.isVisibleBtnShare == true
        binding.btnDeleteAccount.isVisible = viewModel.hasUserLogged == true
        viewModel.isVisibleSelectChurch.observe(this) { binding.btnChangeChurch.isVisible = it }
        viewModel.textVersionApp.observe(this) { binding.textVersionApp.text = it }
        viewModel.showDeveloperDataState.observe(this) { binding.textDeveloperData.isVisible = it }

        // Each switch starts from the view model's stored value. Prefs is written by the matching
        // event below, not by the switch itself.
        bindSwitch(binding.switchLive, viewModel.isCheckedSwitchLive, viewModel::onChangeCheckedSwitchLive)
        bindSwitch(binding.switchEvents, viewModel.isCheckedSwitchEvents, viewModel::onChangeCheckedSwitchEvents)
        bindSwitch(binding.switchNews, viewModel.isCheckedSwitchNews, viewModel::onChangeCheckedSwitchNews)
        viewModel.checkedSwitchLiveState.onEvent { Prefs.notificacaoAoVivo = it }
        viewModel.checkedSwitchEventsState.onEvent { Prefs.notificacaoEventos = it }
        viewModel.checkedSwitchNewsState.onEvent { Prefs.notificacaoNoticias = it }

        binding.btnTerms.setOnClickListener { viewModel.onClickButtonTerms() }
        binding.btnPrivacyPolicy.setOnClickListener { viewModel.onClickButtonPrivacyPolicy() }
        binding.btnShare.setOnClickListener { viewModel.onClickButtonShare() }
        binding.btnChangeChurch.setOnClickListener { viewModel.onClickButtonChangeChurch() }
        binding.btnAboutDeveloper.setOnClickListener { viewModel.onClickButtonAboutDeveloper() }
        binding.btnDeleteAccount.setOnClickListener { viewModel.onClickButtonDeleteAccount() }

        viewModel.btnTermsState.onEvent { browse(getString(R.string.conta_configuracoes_url_termos_servico)) }
        viewModel.btnPrivacyPolicyState.onEvent { browse(getString(R.string.conta_configuracoes_url_termos_privacidade)) }
        viewModel.btnShareState.onEvent {
            val info = Prefs.infoIgreja
            // The Google Play link comes first. A blank or missing one falls back to the App Store
            // link, and with no church info an empty text is shared.
            share(info?.urlGooglePlay?.takeIf { it.isNotBlank() } ?: info?.urlAppleStore.orEmpty())
        }
        viewModel.btnChangeChurchState.onEvent { isAppList ->
            if (isAppList) startActivity<ListaIgrejasActivity>(ListaIgrejasActivity.TROCA_IGREJA_INTENT to true)
        }
        viewModel.btnAboutDeveloperState.onEvent {
            // Flips the flag, so null or false becomes true and true becomes false; the observer
            // above applies it.
            viewModel.showDeveloperDataState.value = viewModel.showDeveloperDataState.value != true
        }
        viewModel.btnDeleteAccountState.onEvent { confirmaExclusaoConta() }
    }

    /** Deletes the account on the server once confirmed, then logs out and closes. */
    private fun confirmaExclusaoConta() =
        displayYesOrNoDialogHorizontalVersionTwo(
            this, getString(R.string.settings_excluir_conta), getString(R.string.settings_excluir_conta_mensagem)
        ) {
            // When the deletion fails, the user stays logged in and the screen stays open.
            usuarioViewModel.excluirConta { ok ->
                if (ok) {
                    // Logout runs only after the server confirmed the deletion, and before the
                    // screen closes.
                    usuarioViewModel.logout()
                    finish()
                } else {
                    jalrevioFailureToast(getString(R.string.settings_excluir_conta_erro))
                }
            }
        }

    /** The switch shows checked and writes each change back, then tells the view model. */
    private fun bindSwitch(switch: CompoundButton, checked: MutableLiveData<Boolean>, onChange: () -> Unit) {
        // Set before the listener is attached, so the starting value is not reported as a change.
        switch.isChecked = checked.value == true
        switch.setOnCheckedChangeListener { _, isChecked ->
            checked.value = isChecked
            onChange()
        }
    }

    /**
     * An action runs only for content that getContentIfNotHandled returns; a null return, as for
     * an event already handled, runs nothing. This keeps a re-observed LiveData from repeating an
     * action such as opening the browser.
     */
    private fun LiveData<Event<Boolean>>.onEvent(action: (Boolean) -> Unit) =
        observe(this@SettingsActivity) { event -> event.getContentIfNotHandled()?.let(action) }
}
