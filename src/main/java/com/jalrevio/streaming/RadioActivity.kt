/*
 * Plays a radio stream through StreamingService and keeps this screen's controls in step with it.
 * onCreate inflates the layout and reads the stream url in carregar, then binds to the service.
 * Once the service connects, the play and pause buttons are wired up, and the binder's ExoPlayer
 * gets a listener that drives showPlaying. play and pause send start-service intents and switch
 * the views at once. onDestroy detaches the listener and unbinds.
 */
package com.jalrevio.streaming

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.FilesUtil
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.utils.Prefs
import com.jalrevio.streaming.databinding.ActivityMainRadioBinding
import dagger.hilt.android.AndroidEntryPoint
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class RadioActivity : Hilt_RadioActivity() {

    /**
     * Assigned only in carregar, so any view access must come after it has run.
     */
    private lateinit var binding: ActivityMainRadioBinding

    @Inject lateinit var buildConfigInfo: BuildConfigInfo

    /**
     * Stays null until the service connects; the instance comes from the binder and belongs to
     * StreamingService.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Read from Prefs on first access. When it is null, the share text falls back to dashes and
     * auto-start is skipped.
     */
    private val mInfoIgreja: IgrejaInfo? by lazy { Prefs.infoIgreja }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // carregar must come first: it sets url and binding. initRadio takes url's value at the
        // time of the call, so swapping the two would pass null.
        carregar()
        initRadio(url)

        binding.textCompartilhar.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // With null church info, the three format arguments become "-", " - " and " - ".
            intent.putExtra(
                Intent.EXTRA_TEXT,
                getString(
                    R.string.baixar_radio,
                    mInfoIgreja?.descricao ?: "-",
                    mInfoIgreja?.urlAppleStore ?: " - ",
                    mInfoIgreja?.urlGooglePlay ?: " - "
                )
            )
            startActivity(Intent.createChooser(intent, null))
        }

        // Igreja com ID 99 inicia a rádio automaticamente.
        if (mInfoIgreja?.id == 99) {
            play(url)
        }

    }

    /**
     * Null when the launching intent has no "url" extra; that null is still sent as VideoUrl.
     */
    private var url: String? = null

    fun carregar() {
        binding = ActivityMainRadioBinding.inflate(layoutInflater)
        url = intent.getStringExtra("url")

        setContentView(binding.root)
        setSupportActionBar(binding.myToolbar)
        initToolbar(binding.myToolbar)
        setChurchLogo()
    }

    private fun setChurchLogo() {

        // For example, id 12 gives the directory "assets/12" and the file iconLogoMarcaMenu.png.
        val idChurch = Prefs.idIgrejaSelecionada
        val fileUtils = FilesUtil()

        val fileRef =
            fileUtils.retriveFileFromDirectory(
                this,
                "assets/$idChurch",
                "iconLogoMarcaMenu.png"
            )

        // If the file is missing, the logo view is left untouched.
        if (fileRef.exists()) {
            Glide.with(this)
                .load(Uri.fromFile(fileRef))
                .into(binding.logo)
        }
    }

    /**
     * Kept so onDestroy can unbind; stays null if initRadio never stored a connection.
     */
    private var radioConnection: ServiceConnection? = null

    /** Added to the service's player when bound; removed at destroy, as the player outlives the screen. */
    private val playerListener = object : Player.Listener {
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = showPlaying(playWhenReady)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener comes off before unbinding, while the player reference is still held.
        exoPlayer?.removeListener(playerListener)
        radioConnection?.let { unbindService(it) }
    }

    private fun initRadio(url: String?) {

        val connection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                // The buttons are wired only on connect, so taps before binding do nothing. A
                // binder of another type still gets the buttons but no player or listener.
                initBtnsRadio(url)
                if (iBinder is StreamingService.VideoServiceBinder) {
                    iBinder.setTypeStreaming("RadioActivity")
                    exoPlayer = iBinder.exoPlayerInstance
                    // The buttons and the live label follow the player, also when it already plays.
                    exoPlayer?.addListener(playerListener)
                    // The listener fires only on changes, so the current state is applied once
                    // here.
                    showPlaying(exoPlayer?.playWhenReady == true)
                }
            }

            override fun onServiceDisconnected(componentName: ComponentName) {

            }
        }

        val intent = Intent(this, StreamingService::class.java)

        intent.putExtra("AppId", buildConfigInfo.applicationId)
        intent.putExtra("VideoUrl", url)

        // BIND_AUTO_CREATE creates the service if it is not running. This bind intent carries the
        // same AppId and VideoUrl extras as play. The binding is let go in onDestroy; a stream
        // started by play goes on.
        bindService(intent, connection, BIND_AUTO_CREATE)
        radioConnection = connection

    }

    private fun initBtnsRadio(url: String?) {
        binding.btnPlayRadio.setOnClickListener { play(url) }
        binding.btnPauseRadio.setOnClickListener { pause() }

        // Igreja com ID 99 inicia a rádio automaticamente.
        if (mInfoIgreja?.id == 99) {
            play(url)
        }
    }

    /**
     * The views switch at once without waiting for the player. If playWhenReady later changes, the
     * listener corrects them.
     */
    private fun play(url: String?) {

        val intent = Intent(this, StreamingService::class.java)

        intent.putExtra("Action", 0)
        intent.putExtra("AppId", buildConfigInfo.applicationId)
        intent.putExtra("VideoUrl", url)

        this.startService(intent)

        binding.btnPlayRadio.setVisibility(View.GONE)
        binding.btnPauseRadio.setVisibility(View.VISIBLE)

        binding.aovivo.setVisibility(View.VISIBLE)
    }

    /**
     * Unlike play, this intent carries no VideoUrl.
     */
    private fun pause() {
        val intent = Intent(this, StreamingService::class.java)

        intent.putExtra("Action", 1)
        intent.putExtra("AppId", buildConfigInfo.applicationId)

        startService(intent)

        binding.btnPlayRadio.setVisibility(View.VISIBLE)
        binding.btnPauseRadio.setVisibility(View.GONE)

        binding.aovivo.setVisibility(View.GONE)
    }

    /**
     * true hides play and shows pause and aovivo; false does the reverse.
     */
    private fun showPlaying(playing: Boolean) {
        binding.btnPlayRadio.visibility = if (playing) View.GONE else View.VISIBLE
        binding.btnPauseRadio.visibility = if (playing) View.VISIBLE else View.GONE
        binding.aovivo.visibility = if (playing) View.VISIBLE else View.GONE
    }

    private fun initToolbar(toolbar: Toolbar) {

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.title = getString(R.string.titulo_radio)

        // The toolbar's navigation icon leads back through onBackPressed.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping happens here, before onCreate inflates anything, so ViewPump's interceptors see
        // every view of this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
