/*
 * Runs the app launch sequence: it sets or checks the selected church id in Prefs, picks the
 * generic or church-specific splash, loads the logo and starts the church data routine. It then
 * routes to a church list, the welcome screen or a home screen. Prefs.idIgrejaSelecionada is the
 * state every step reads, so onCreate must set it before the splash, logo and data steps. Routing
 * happens in runStartIntent, reached directly for an app-connect build with no church, or when
 * SplashViewModel emits OnUpdateEnd. Screens opened for result return to onActivityResult, which
 * decides whether home opens or the splash closes.
 */
package com.jalrevio.splash

import android.animation.Animator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.FilesUtil
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.home.MainNavigationActivity
import com.jalrevio.home.com.jalrevio.main_scroll.MainScrollActivity
import com.jalrevio.old.JalreVioRemoteConfig
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.utils.Prefs
import com.jalrevio.splash.databinding.ActivitySplashBinding
import com.jalrevio.welcome.BemVindoActivity
import com.jalrevio.welcome.ListChurchesAppSingleActivity
import com.jalrevio.welcome.ListaIgrejasActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivityForResult

@AndroidEntryPoint(AppCompatActivity::class)
class SplashActivity : Hilt_SplashActivity() {

    private val viewModel: SplashViewModel by viewModels()
    private val usuarioViewModel: UsuarioViewModel by viewModels()

    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo

    private val binding by lazy { ActivitySplashBinding.inflate(layoutInflater) }
    private val visibilidadePoweredBy by lazy {
        resources.getBoolean(R.bool.mostrarPoweredBy)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        JalreVioRemoteConfig.startRemoteConfig(this)

        // Runs first because the steps below read the church id it may write.
        setIgrejaIdIfNot360OrAppSigle()

        noSplashToAppConnect()

        setAnimacao()

        setLogoFromAdmin()

        executaRotinaIgreja()

        visibilityPoweredBy()

        // OnUpdateEnd is handled only while the activity is at least started.
        lifecycleScope.launchWhenStarted {
            viewModel.triggers.collect {
                when (it) {
                    is SplashViewModel.SplashViewModelResponse.OnUpdateEnd -> {
                        runStartIntent()
                    }
                }
            }
        }
    }

    /**
     * App-connect builds with no church (id 0) show the generic image and route at once instead of
     * waiting for the view model.
     */
    private fun noSplashToAppConnect() {
        if (Prefs.idIgrejaSelecionada == 0 && ValidationUtil.isAppConnect(this)) {
            binding.clSpecificSplash.visibility = View.GONE
            binding.ivGenericSplash.visibility = View.VISIBLE
            runStartIntent()
        } else {
            binding.clSpecificSplash.visibility = View.VISIBLE
            binding.ivGenericSplash.visibility = View.GONE
        }
    }

    private fun visibilityPoweredBy() {
        if (!visibilidadePoweredBy) {
            binding.textView.visibility = View.GONE
            binding.imageView.visibility = View.GONE
        }
    }

    /**
     * Builds that are neither isAppOne for their org nor app-connect serve a single church, so the
     * build config id overwrites the stored selection on every launch.
     */
    private fun setIgrejaIdIfNot360OrAppSigle() {
        if (!ValidationUtil.isAppOne(buildConfigInfo.org) && !ValidationUtil.isAppConnect(this)) {
            Prefs.idIgrejaSelecionada = buildConfigInfo.id
        }
    }

    private fun setLogoFromAdmin() {
        if (!resources.getBoolean(R.bool.has_own_logo_splash)) {
            setLogo()
        }
    }

    /**
     * Looks for iconLogoMarcaLogin.png under "assets/<id>", e.g. "assets/12" for church 12. If the
     * file is missing, the layout's own logo stays.
     */
    private fun setLogo() {
        val files = FilesUtil().retriveFileFromDirectory(
            this,
            "assets/" + Prefs.idIgrejaSelecionada,
            "iconLogoMarcaLogin.png"
        )

        if (files.exists()) {
            Glide.with(this)
                .load(Uri.fromFile(files))
                .into(binding.logo)
        }
    }

    /**
     * Both branches end in waitUntilAnimacaoAndRequestOver. The animated logo reports only from
     * onAnimationEnd, while the static image reports immediately.
     */
    private fun setAnimacao() {
        if (resources.getBoolean(R.bool.animacao_splash)) {
            binding.logoAnimacao.visibility = View.VISIBLE
            binding.logo.visibility = View.GONE
            binding.logoAnimacao.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(p0: Animator) {
                    viewModel.waitUntilAnimacaoAndRequestOver()
                }

                override fun onAnimationCancel(p0: Animator) {

                }

                override fun onAnimationRepeat(p0: Animator) {

                }

                override fun onAnimationStart(p0: Animator) {

                }
            })
            binding.logoAnimacao.playAnimation()
        } else {
            // Looked up by name so each build can supply its own bg_splash drawable.
            val id: Int =
                resources.getIdentifier("bg_splash", "drawable", packageName)
            binding.staticSplashImage.setImageResource(id)
            viewModel.waitUntilAnimacaoAndRequestOver()
        }
    }

    /**
     * Checks run in order. An app-connect or isAppOne build with no church opens its church list;
     * otherwise unaccepted terms open the welcome screen; otherwise home opens and the splash
     * finishes. Every child screen uses request code 974, which onActivityResult matches. Any
     * exception while deciding falls back to home.
     */
    fun runStartIntent() {

        //* Welcome Activity caso não tenha prefs preenchidas ou esteja para abrir igreja(Abre
        //* as igrejas cadastradas pelo usuário"
        try {
            if (ValidationUtil.isAppConnect(this) && Prefs.idIgrejaSelecionada == 0) {
                startActivityForResult<ListChurchesAppSingleActivity>(
                    974
                )

            } else if (ValidationUtil.isAppOne(buildConfigInfo.org) && Prefs.idIgrejaSelecionada == 0) {
                startActivityForResult<ListaIgrejasActivity>(
                    974
                )
            } else if (!Prefs.aceitouTermos) {
                startActivityForResult<BemVindoActivity>(
                    974
                )
            } else {
                startHomeScreen()
                finish()
            }
        } catch (ex: Exception) {
            startHomeScreen()
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-OK result closes the splash. An OK result goes home only for request code 974.
        if (resultCode == RESULT_OK) {
            if (requestCode == 974) {
                startHomeScreen()
                finish()
            }
        } else {
            finish()
        }
    }


    /**
     * With a church selected, its data routine runs and the logged user's token is refreshed. With
     * no church, neither runs, and the request side is reported finished right away.
     */
    private fun executaRotinaIgreja() {
        if (Prefs.idIgrejaSelecionada != 0) {
            viewModel.executaRotinaDadosIgreja(this)
            usuarioViewModel.refreshToken() //atualiza o token do usuário logado
        } else {
            viewModel.setRequestFinish(true)
        }
    }

    /**
     * Any value other than "home_screen_two", including null, opens MainScrollActivity.
     */
    private fun startHomeScreen() {
        when (Prefs.igrejaTelaInicial) {
            "home_screen_one" -> startActivity(intentFor<MainScrollActivity>())
            "home_screen_two" -> startActivity(intentFor<MainNavigationActivity>())
            else -> startActivity(intentFor<MainScrollActivity>())
        }
    }

}
