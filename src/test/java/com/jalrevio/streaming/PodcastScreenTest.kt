/*
 * Opens the podcast screen for church 340 against the stub server and reads episode titles from
 * its list adapter. It also checks that a tap plays an episode's file and that the anchor extra
 * lists a different feed.
 */
package com.jalrevio.streaming

import android.widget.ListView
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.started
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastScreenTest {

    private fun PodcastActivity.titles(): List<String> {
        // The screen's content view has a ListView as its first child.
        val list = findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        waitUntil { list.adapter != null }
        // Each item's string holds the title on its first line, so the text before the first line
        // break is the title.
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString().substringBefore('\n') }
    }

    @Test
    fun thePodcastAndTheAnchoredOneListTheirEpisodes() {
        freshServer()
        selectChurch(340)
        val podcast = launch<PodcastActivity>()
        assertEquals(listOf("Pão Diário #13", "Pão Diário #12"), podcast.titles())
        val list = podcast.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Tapping the first episode starts a view intent pointing at its audio file on the stub
        // server.
        list.performItemClick(null, 0, 0)
        assertEquals(ChurchServer.baseUrl + "files/radio.wav", podcast.started.dataString)

        // The "anchor" extra set to "jovens" lists that feed's episodes.
        assertEquals(listOf("Jovens em Cristo #1"), launch<PodcastActivity>("anchor" to "jovens").titles())
    }
}
