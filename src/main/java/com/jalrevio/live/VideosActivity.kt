/*
 * Shows a church's recent videos in a list and, when a live service is reported, a banner that
 * opens it. onCreate sets up the toolbar and the list, hides the banner and asks for videos once
 * behind a blocking progress dialog. onResume asks for the live status each time the screen
 * returns, so the banner follows the latest answer. The adapter calls back into this activity for
 * playback and sharing, and both start other activities by intent. Both view models answer through
 * callbacks that write straight into the binding.
 */
package com.jalrevio.live

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.cults.CultosViewModel
import com.jalrevio.cults.InfoCultoAoVivo
import com.jalrevio.live.databinding.ActivityVideosBinding
import com.jalrevio.old.activities.videos.Video
import com.jalrevio.old.activities.videos.VideoExternoActivity
import com.jalrevio.old.activities.videos.VideoViewModel
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.item_decorator.VerticalMarginItemDecorator
import dagger.hilt.android.AndroidEntryPoint
import java.net.URLEncoder
import javax.inject.Inject
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

/**
 * Implements the adapter's click interface, so each row's tap and share actions land in
 * onVideoSelected and shareVideo.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class VideosActivity : Hilt_VideosActivity(), VideosAdapter.ClickVideoInterface {

    private lateinit var binding: ActivityVideosBinding

    val videoViewModel: VideoViewModel by viewModels()
    val cultosViewModel: CultosViewModel by viewModels()

    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolBar()
        setupRecyclerView()
        // The banner starts hidden, and only getAoVivo, run from onResume, can show it.
        binding.aoVivo.visibility = View.GONE
        getVideosRecentes()

    }




    private fun initToolBar() {
        binding.toolbar.toolbarTitle = PrefsTitle.getTitleForModule("INPCAPP_VIDEOS")
        binding.toolbar.setNavigationOnClickListener { finish() }
    }


    private fun setupRecyclerView() {
        // The adapter gets this activity as its click handler. getVideosRecentes later reads it
        // back from the RecyclerView by cast, so it must stay a VideosAdapter.
        val recyclerAdapter = VideosAdapter(this)
        val recyclerView = binding.recyclerVideos.apply {
            this.adapter = recyclerAdapter
            this.layoutManager = LinearLayoutManager(this@VideosActivity)
            // Each row is spaced vertically by the dialog_margin dimension, in pixels.
            this.addItemDecoration(
                VerticalMarginItemDecorator(
                    this.resources.getDimensionPixelSize(
                        R.dimen.dialog_margin
                    )
                )
            )
        }
    }

    /** The loading dialog, dismissed at destroy when the list is still loading. */
    private var dialogVideos: ProgressDialog? = null

    override fun onDestroy() {
        dialogVideos?.dismiss()
        super.onDestroy()
    }

    private fun getVideosRecentes() {
        lateinit var dialog: ProgressDialog
        // Not cancelable, so the dialog stays up until the callback, or destroy, dismisses it.
        dialog = indeterminateProgressDialog(getString(R.string.videos_carregando)) {
            setCancelable(false)
        }
        dialogVideos = dialog
        // The guard stops a late answer from touching views after destroy. A null list shows the
        // failure message with its current text, an empty list swaps in the empty-list text, and
        // any other list is submitted to the adapter.
        videoViewModel.getVideos(Prefs.idIgrejaSelecionada) { videos ->
            if (!isDestroyed) {
                dialog.dismiss()

                if (videos != null) {
                    if (videos.isNotEmpty()) {
                        val recyclerViewAdapter = binding.recyclerVideos.adapter as VideosAdapter
                        recyclerViewAdapter.submitList(videos)
                    } else {
                        binding.msgFailVideos.text = getString(R.string.video_vazio)
                        binding.msgFailVideos.visibility = View.VISIBLE
                    }
                } else {
                    binding.msgFailVideos.visibility = View.VISIBLE

                }
            }
        }
    }

    private fun getAoVivo() {
        // There are three outcomes. No response or no cultoAoVivo hides the banner. An id with
        // live true shows the title and rebinds the button to this answer. Anything else hides the
        // banner.
        cultosViewModel.getAoVivo { response ->
            response?.cultoAoVivo?.let { aoVivo ->
                if (aoVivo.id != null && aoVivo.live) {
                    binding.aoVivoTitle.text = aoVivo.titulo
                    binding.aoVivo.visibility = View.VISIBLE
                    binding.btnAoVivo.setOnClickListener {
                        this.abrirAoVivo(
                            this,
                            aoVivo,
                            PrefsTitle.getTitleForModule("INPCAPP_VIDEOS")
                        )
                    }
                } else {
                    binding.aoVivo.visibility = View.GONE
                }
            } ?: run {
                binding.aoVivo.visibility = View.GONE
            }

        }
    }

    /**
     * temInfoParaAbas picks the path. When it is true, CultoAoVivoActivity gets one URL or id
     * extra plus the whole object. Otherwise a single player opens directly. For example, "twitch"
     * with an empty embeddedPlayerUrl fails the first test and matches no case in the when, so the
     * id goes as idYoutube.
     */
    fun abrirAoVivo(context: Context, aoVivo: InfoCultoAoVivo, titulo: String = "") {

        if (temInfoParaAbas(aoVivo)) {
            val aoVivoIntent = context.intentFor<CultoAoVivoActivity>()
            if (Prefs.infoIgreja?.servicoStreaming == "twitch" && !aoVivo.embeddedPlayerUrl.isNullOrEmpty()) {
                aoVivoIntent.putExtra("embeddedUrl", aoVivo.embeddedPlayerUrl)
            } else {
                when (Prefs.infoIgreja?.servicoStreaming) {
                    "vimeo" -> {
                        aoVivoIntent.putExtra("embeddedUrl", aoVivo.embeddedPlayerUrl)
                    }
                    "facebook" -> {
                        aoVivoIntent.putExtra("embeddedUrl", aoVivo.embeddedPlayerUrl)
                    }
                    else -> {
                        aoVivoIntent.putExtra("idYoutube", aoVivo.id)
                    }
                }
            }

            aoVivoIntent.putExtra("aovivo", aoVivo)
            // The default empty title means no titulo extra is sent.
            if (titulo.length > 0) {
                aoVivoIntent.putExtra("titulo", titulo)
            }
            context.startActivity(aoVivoIntent)
        } else {
            // This is the same test as on the tabbed path. Failing it sends the id to the
            // fullscreen player as YouTube, whatever the streaming service is.
            if (Prefs.infoIgreja?.servicoStreaming == "twitch"
                && !aoVivo.embeddedPlayerUrl.isNullOrEmpty()) {
                context.startActivity<VideoExternoActivity>("urlExterno" to aoVivo.embeddedPlayerUrl)

            } else {
                context.startActivity<VideoPlayerFullscreenActivity>("video" to aoVivo.id, "player" to "youtube")
            }

        }

    }

    /**
     * Returns true if donation is allowed (flag equal to 1), if either external URL is set, or if
     * the live item has chat. A null infoIgreja makes the first three checks false.
     */
    private fun temInfoParaAbas(aoVivo: InfoCultoAoVivo): Boolean {
        return Prefs.infoIgreja?.flagPermitirDoacao == 1
                || Prefs.infoIgreja?.urlGatewayPagamentoExterno != null
                || Prefs.infoIgreja?.urlBibliaExterna != null
                || aoVivo.flagChat
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to the screen refreshes the banner.
        getAoVivo()
    }

    override fun onVideoSelected(item: Video) {
        val intent = Intent(this, VideoPlayerFullscreenActivity::class.java)
        intent.putExtra("video", item.videoId)
        // The player name comes from isVimeo, and the raw videoId is sent either way.
        intent.putExtra("player", if (item.isVimeo) "vimeo" else "youtube")
        startActivity(intent)
    }


    /**
     * Builds a plain-text share whose URL uses the church codigo as subdomain, or nothing if it is
     * missing. It ends in "me" when domainUrl contains "me" and in "com" otherwise. A Vimeo id 123
     * is sent as the encoded path "%2Fvideos%2F123", while any other id is appended as is.
     */
    override fun shareVideo(item: Video) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_TEXT,
                getString(
                    R.string.video_compartilhar,
                    item.title,
                    "https://" +
                            "${Prefs.infoIgreja?.codigo ?: ""}.inpeaceapp." +
                            "${if (this@VideosActivity.buildConfigInfo.domainUrl.contains("me")) "me" else "com"}/videos/${if (item.isVimeo) URLEncoder.encode(
                                "/videos/${item.videoId}",
                                "UTF-8"
                            ) else item.videoId}"
                )
            )
            type = "text/plain"
        }
        startActivity(shareIntent)

    }
}
