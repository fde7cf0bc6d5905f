/*
 * Lists a church podcast's episodes in a plain ListView and hands a tapped episode's audio URL to
 * the system. onCreate asks PodcastViewModel once. The view model sends the selected church id
 * from Prefs and the optional "anchor" extra to the API through request. The callback then either
 * shows an error toast on null, or fills the list and wires its clicks.
 */
package com.jalrevio.streaming

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.commons.extension.formatDataToString
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.old.activities.igreja.request
import com.jalrevio.old.api.API
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import org.jetbrains.anko.browse

/** One podcast episode; audioUrl is its audio file, data its date as the server sends it. */
data class EpisodioPodcast(val titulo: String?, val data: String?, val audioUrl: String?)

@HiltViewModel
class PodcastViewModel @Inject constructor(private val api: API) : ViewModel() {
    fun getEpisodios(anchor: String?, callback: (List<EpisodioPodcast>?) -> Unit) {
        // The church id is read from Prefs at call time, so a change of the selected church
        // applies to the next call.
        viewModelScope.request({ api.getPodcast(Prefs.idIgrejaSelecionada, anchor) }, callback)
    }
}

/** The church's podcast, or the one of the "anchor" extra: its episodes; tapping one plays its audio. */
@AndroidEntryPoint(AppCompatActivity::class)
class PodcastActivity : Hilt_PodcastActivity() {

    private val podcastViewModel by viewModels<PodcastViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        title = PrefsTitle.getTitleForModule("INPCAPP_PODCAST")
        podcastViewModel.getEpisodios(intent.getStringExtra("anchor")) { episodios ->
            if (episodios == null) {
                Toast.makeText(this, R.string.podcast_erro, Toast.LENGTH_SHORT).show()
                return@getEpisodios
            }
            // Each row has two lines: the title, then the date formatted by formatDataToString. A
            // missing title or date leaves that line empty.
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                episodios.map { "${it.titulo.orEmpty()}\n${it.data?.formatDataToString(this).orEmpty()}" })
            // position indexes the same episodios list the adapter was built from, so the row and
            // the episode always match. An episode without audioUrl ignores the tap.
            list.setOnItemClickListener { _, _, position, _ -> episodios[position].audioUrl?.let { browse(it) } }
        }
    }
}
