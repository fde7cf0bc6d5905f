/*
 * Tests the communication screens: news, devotionals, EBD lessons and publications. openRow waits
 * for the list's exact row count, taps a row's item container, and then launches whatever intent
 * the tap started. In this way the item screen is reached with the class and extras the list
 * chose, and openRow then waits for its title. The item tests cover images, text, tags, sharing,
 * attachments, a raw HTML block, and the failure path for an unknown external id.
 */
package com.jalrevio.communication

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jalrevio.communication.devotional.DevocionaisActivity
import com.jalrevio.communication.devotional.DevocionalActivity
import com.jalrevio.communication.ebd.EBDActivity
import com.jalrevio.communication.ebd.EBDListaActivity
import com.jalrevio.communication.news.NewsActivity
import com.jalrevio.communication.news.NewsListActivity
import com.jalrevio.communication.publication.detail.PublicationActivity
import com.jalrevio.communication.publication.type_selector.TypePublicationActivity
import com.jalrevio.old.utils.PdfViewerActivity
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.row
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.started
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommunicationScreensTest {

    @Before
    fun setUp() {
        freshServer()
        selectChurch(340)
    }

    /** Taps the list's row and opens the item the way the list asked, once it shows its title. */
    private fun Activity.openRow(position: Int, rows: Int): Activity {
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.adapter?.itemCount == rows }
        recycler.row(position).findViewById<ViewGroup>(R.id.newsItemList).performClick()
        // The intent comes from the tap, so a wrong target class or a missing extra shows up here.
        val item = launch<Activity>(started)
        waitUntil { item.findViewById<TextView>(R.id.communicationTitle).text.isNotEmpty() }
        return item
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aNewsItemShowsItsImagesTextTagsShareAndAttachments() {
        val item = launch<NewsListActivity>().openRow(0, rows = 3)
        // The list hands the item over by its external id.
        assertEquals("culto-de-natal", item.intent.getStringExtra("externalId"))
        assertEquals("Culto de Natal" to "10/12/2026", item.text(R.id.communicationTitle) to item.text(R.id.communicationDate))
        assertTrue(item.text(R.id.communicationText).startsWith("No dia 24 de dezembro, às 20h"))
        assertEquals(2, item.findViewById<ViewPager>(R.id.viewPager).adapter?.count)
        val tags = item.findViewById<ViewGroup>(R.id.layoutTags)
        assertEquals(listOf("Natal", "Família"), (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.textTag).text.toString() })

        item.findViewById<View>(R.id.shareCommunication).performClick()
        // Sharing sends the title and the item's public link together in EXTRA_TEXT.
        item.started.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals("Culto de Natal\nhttps://churchapp.apphost.example/noticias/culto-de-natal", it.getStringExtra(Intent.EXTRA_TEXT))
        }
        item.findViewById<RecyclerView>(R.id.attachmentRecycler).row(0).performClick()
        item.started.let {
            assertEquals(PdfViewerActivity::class.java.name, it.component?.className)
            // The attachment's relative path is joined to the server domain, as app builds it
            // below.
            assertEquals(app("files/boletim.pdf"), it.getStringExtra("url"))
        }
    }

    @Test
    fun anItemsHtmlBlockLoadsAsItIs() {
        val item = launch<NewsListActivity>().openRow(1, rows = 3)
        // The shadow records the last loadDataWithBaseURL call. endsWith allows other content
        // before the block, which must arrive unchanged.
        val page = shadowOf(item.findViewById<WebView>(R.id.webViewCommunicaton)).lastLoadDataWithBaseURL
        assertTrue(page.data.endsWith("<iframe width=\"100%\" height=\"200\" src=\"https://video.example/embed/retiro\"></iframe>"))
    }

    @Test
    fun aMissingItemShowsTheFailureToastAndCloses() {
        val item = launch<NewsActivity>("externalId" to "nao-existe")
        waitUntil { item.isFinishing }
        // The failure toast uses a custom view, so its text is read from toast_text.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.jalrevio.ui.R.id.toast_text)
        assertEquals(item.getString(com.jalrevio.ui.R.string.nao_carregou_conteudo), toast.text.toString())
    }

    @Test
    fun devotionalsEbdLessonsAndPublicationsOpenTheirItemsByExternalId() {
        // Each triple holds the list class, the item class it must open and the first item's
        // title; every list has two rows.
        for ((list, item, title) in listOf(
            Triple(DevocionaisActivity::class.java, DevocionalActivity::class.java, "A paz que excede todo entendimento"),
            Triple(EBDListaActivity::class.java, EBDActivity::class.java, "Lição 12: A graça de Deus"),
            Triple(TypePublicationActivity::class.java, PublicationActivity::class.java, "Boletim de dezembro")
        )) {
            // The class is a variable here, so the activity is built directly instead of through
            // launch.
            val opened = Robolectric.buildActivity(list).setup().get().openRow(0, rows = 2)
            assertEquals(item, opened.javaClass)
            assertEquals(title, opened.text(R.id.communicationTitle))
        }
    }

    private fun app(path: String) = RuntimeEnvironment.getApplication().getString(R.string.server_domain_url) + path
}
