/*
 * Shows the live-service screen. After a token refresh it loads the live info behind a progress
 * dialog that cannot be cancelled. It then fills a video card for the current or most recent
 * broadcast and a list of upcoming services, with week-recurring ones placed from today onward.
 * Tapping the card opens either a tabbed live activity or a bare player, depending on the church
 * settings in Prefs and the chat flag. The share action builds a live link from the church code.
 */
package com.jalrevio.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.jalrevio.commons.extension.formatShownDateTime
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.cults.Culto
import com.jalrevio.cults.CultosViewModel
import com.jalrevio.cults.InfoCultoAoVivo
import com.jalrevio.cults.ProximosAoVivoAdapter
import com.jalrevio.live.databinding.ActivityAoVivoBinding
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.activities.videos.VideoExternoActivity
import com.jalrevio.old.utils.Prefs

import dagger.hilt.android.AndroidEntryPoint

import java.util.Calendar

import javax.inject.Inject

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

@AndroidEntryPoint(AppCompatActivity::class)
class AoVivoActivity : Hilt_AoVivoActivity() {
    /**
     * Assigned in onCreate before any view access, so every later method relies on onCreate having
     * run.
     */
    private lateinit var binding: ActivityAoVivoBinding

    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo
    val cultosViewModel by viewModels<CultosViewModel>()
    val usuarioViewModel by viewModels<UsuarioViewModel>()


    /**
     * Created on first use. onDestroy dismisses it if it is still showing.
     */
    private val dialog by lazy {
        indeterminateProgressDialog(message = getString(R.string.videos_carregando)) {
            setCancelable(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAoVivoBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        initToolBar()
        // Live data is requested only inside this callback, so loading starts after the token
        // refresh completes.
        usuarioViewModel.refreshToken {
            getAoVivo()
        }
    }

    private fun initToolBar() {
        binding.toolbar.toolbarTitle = PrefsTitle.getTitleForModule("INPCAPP_CULTO_AO_VIVO")
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun getAoVivo() {
        // The isFinishing checks keep the dialog and views from being touched once the activity is
        // closing, including when the async callback arrives late.
        if (!isFinishing)
            dialog.show()
        cultosViewModel.getAoVivo { aoVivo ->
            if (!isFinishing) {
                dialog.dismiss()
                // A null result counts as a load failure: the screen shows a toast and closes.
                if (aoVivo != null) {
                    binding.mainLayout.visibility = View.VISIBLE
                    // The card is filled only when a live entry exists. The upcoming list is
                    // handled on its own either way.
                    aoVivo.cultoAoVivo?.let {
                        setLayoutAoVivo(it)
                    }

                    val cultos = aoVivo.cultos
                    if (!cultos.isNullOrEmpty())
                        separaCultosDiasSemana(cultos)
                    else
                        binding.proximasEmpty.visibility = View.VISIBLE

                } else {
                    Toast.makeText(
                        this,
                        R.string.aovivo_erro,
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        }
    }

    private fun setLayoutAoVivo(aoVivo: InfoCultoAoVivo) {
        // Live broadcasts mark the player as live and use the player title. Otherwise the card is
        // labelled as the latest broadcast.
        if (aoVivo.live) {
            binding.frameVideo.isLive = true
            binding.cultsLiveTitle.text = getString(R.string.aovivo_title_player)
        } else binding.cultsLiveTitle.text = getString(R.string.aovivo_tag_ultima)

        binding.frameVideo.title = aoVivo.titulo
        binding.frameVideo.description = (
            aoVivo.inicio?.formatShownDateTime(this).orEmpty()
        )
        binding.frameVideo.image = aoVivo.coverLink
        binding.frameVideo.playIcon = true
        binding.frameVideo.cardSize = ViewGroup.LayoutParams.MATCH_PARENT
        // The toolbar title is passed along and ends up as the "titulo" extra when the tabbed
        // screen opens.
        binding.frameVideo.binding.cardImage.setOnClickListener {
            abrirAoVivo(this, aoVivo, binding.toolbar.toolbarTitle.orEmpty())
        }
        binding.frameVideo.sharableAction = { compartilharVideo() }
    }


    /**
     * Chooses the tabbed screen when temInfoParaAbas holds. Otherwise it chooses a single player.
     */
    fun abrirAoVivo(context: Context, aoVivo: InfoCultoAoVivo, titulo: String = "") {
        if (temInfoParaAbas(aoVivo)) { // se tiver mais de uma aba
            val intent = Intent(context, CultoAoVivoActivity::class.java)
            // Twitch needs a non-empty embedded URL. Vimeo and Facebook pass embeddedPlayerUrl as
            // it is. Any other case, including a null infoIgreja, sends the YouTube id.
            if (Prefs.infoIgreja?.servicoStreaming == "twitch" && !aoVivo.embeddedPlayerUrl.isNullOrEmpty()) {
                intent.putExtra("embeddedUrl", aoVivo.embeddedPlayerUrl)
            } else if (Prefs.infoIgreja?.servicoStreaming == "vimeo") {
                intent.putExtra("embeddedUrl", aoVivo.embeddedPlayerUrl)
            } else if (Prefs.infoIgreja?.servicoStreaming == "facebook") {
                intent.putExtra("embeddedUrl", aoVivo.embeddedPlayerUrl)
            } else {
                intent.putExtra("idYoutube", aoVivo.id)
            }
            intent.putExtra("aovivo", aoVivo)
            if (titulo.isNotEmpty())
                intent.putExtra("titulo", titulo)
            context.startActivity(intent)
        } else { // apenas o culto ao vivo, sem doações e chat
            // Without tabs, Twitch with an embedded URL opens the external video screen. Every
            // other case plays aoVivo.id in the fullscreen YouTube player.
            if (Prefs.infoIgreja?.servicoStreaming == "twitch" && !aoVivo.embeddedPlayerUrl.isNullOrEmpty()) {
                context.startActivity<VideoExternoActivity>(
                    "urlExterno" to
                            aoVivo.embeddedPlayerUrl
                )
            } else {
                context.startActivity<VideoPlayerFullscreenActivity>(
                    "video" to aoVivo.id,
                    "player" to "youtube"
                )
            }
        }

    }

    /**
     * Tabs are needed when donations are allowed, an external payment or Bible URL is set, or chat
     * is enabled.
     */
    private fun temInfoParaAbas(aoVivo: InfoCultoAoVivo) =
        Prefs.infoIgreja?.flagPermitirDoacao == 1 ||
                Prefs.infoIgreja?.urlGatewayPagamentoExterno != null ||
                Prefs.infoIgreja?.urlBibliaExterna != null ||
                aoVivo.flagChat

    /**
     * DAY_OF_WEEK runs from Sunday=1, so subtracting 1 aligns it with diaSemana. Example: on
     * Wednesday the offset is 3, so diaSemana 1 gives -2, which becomes 5, and diaSemana 3 gives
     * 0. For diaSemana 0 to 6 the result is the number of days ahead of today, from 0 to 6.
     */
    private fun posicaoDoDiaSemana(diaSemana: Int): Int {
        val diaSem = diaSemana - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)
        return if (diaSem < 0) diaSem + 7 else diaSem
    }

    /**
     * There are seven buckets, indexed by days from today.
     */
    private fun separaCultosDiasSemana(cultos: List<Culto>) {
        val diasDaSemana: MutableList<MutableList<Culto>> =
            MutableList(7) { mutableListOf() }

        val cultosNaoRecorrentes = mutableListOf<Culto>()

        cultos.forEach { culto ->

            val handled: Boolean = if (culto.flagRecorrente) {

                val recorrencias = culto.recorrencias

                if (!recorrencias.isNullOrEmpty()) {

                    for (recorrencia in recorrencias) {
                        // Each recurrence gets its own copy carrying its recorrenciaShow. A
                        // service with three recurrences therefore appears three times.
                        val cultoRec = culto.copy()
                        cultoRec.recorrenciaShow = recorrencia
                        val dia = posicaoDoDiaSemana(recorrencia.diaSemana)
                        diasDaSemana[dia].add(cultoRec)

                    }
                    true
                } else {
                    false
                }

            } else {
                false
            }

            // Non-recurring services, and recurring ones with a null or empty recurrence list, go
            // to the first section.
            if (!handled) {
                cultosNaoRecorrentes.add(culto)
            }
        }

        // Cria a lista final com duas seções
        val cultosOrdenadosList = mutableListOf<Culto>()
        // One-off services come first, then the recurring ones starting from today's bucket.
        cultosOrdenadosList.addAll(cultosNaoRecorrentes)
        diasDaSemana.forEach { dia ->
            cultosOrdenadosList.addAll(dia)
        }

        if (cultosOrdenadosList.isNotEmpty()) {
            binding.recyclerProximas.visibility = View.VISIBLE
            binding.recyclerProximas.layoutManager = LinearLayoutManager(this)
            binding.recyclerProximas.adapter = ProximosAoVivoAdapter(this, cultosOrdenadosList)
        } else binding.proximasEmpty.visibility = View.VISIBLE
    }

    private fun compartilharVideo() {
        // Homologation builds share the staging host. Other builds share the production host, with
        // the church code inserted into the link.
        if (ValidationUtil.isHomologation(buildConfigInfo.id))
            share("https://${Prefs.infoIgreja?.codigo}.appstage.example/live")
        else share("https://${Prefs.infoIgreja?.codigo}.apphost.example/live")
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to the
        // destroyed window.
        if (dialog.isShowing)
            dialog.dismiss()
        super.onDestroy()
    }
}
