/*
 * Covers PdfViewerActivity. It must download the PDF named by URL_ARG into its cache and show it
 * in a pager. Its download button must queue a DownloadManager request and report that request's
 * own outcome by toast. It must finish when no url is given. The shadow DownloadManager lets tests
 * find a request by uri and set its status by hand, in place of real download progress.
 */
package com.jalrevio.old.utils

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.jalrevio.old.R
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfViewerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val url = app.getString(R.string.server_domain_url) + "files/boletim.pdf"
    private val downloads = app.getSystemService(DownloadManager::class.java)

    @Before
    fun server() = freshServer()

    /**
     * A null url leaves URL_ARG out of the intent altogether.
     */
    private fun launch(url: String?): PdfViewerActivity {
        val intent = Intent(app, PdfViewerActivity::class.java)
        if (url != null) intent.putExtra(PdfViewerActivity.URL_ARG, url)
        return Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get()
    }

    /** The DownloadManager request for the url, if one was enqueued. */
    private fun requestFor(url: String): DownloadManager.Request? {
        // Walks every queued download and matches the exact uri string; use closes the cursor,
        // including on the early return.
        downloads.query(DownloadManager.Query()).use { c ->
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)) == url) {
                    return shadowOf(downloads).getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)))
                }
            }
        }
        return null
    }

    @Test
    fun downloadsThePdfAndShowsItsPager() {
        val activity = launch(url)
        val layoutPdf = activity.findViewById<ViewGroup>(R.id.layoutPdf)
        // The pager is added only after the file has been fetched, so the test waits for the
        // layout to get a child.
        waitUntil { layoutPdf.childCount > 0 }
        // The layout's only child is the activity's own pager, and the pager uses the activity's
        // adapter.
        assertSame(activity.pager, layoutPdf.getChildAt(0))
        assertSame(activity.adapter, activity.pager!!.adapter)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
        // ISO-8859-1 maps every byte to one char, so binary bytes in the PDF cannot break
        // decoding.
        val pdf = File(activity.cacheDir, "boletim.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-") && pdf.trimEnd().endsWith("%%EOF"))
    }

    @Test
    fun downloadButtonReportsItsOwnDownloadNotAnOlderFailedOne() {
        // An older request for a different uri, with the ?antigo query, is queued and marked
        // failed first, so the toast must come from the button's own request.
        val older = downloads.enqueue(DownloadManager.Request(Uri.parse(url + "?antigo")))
        shadowOf(shadowOf(downloads).getRequest(older)).status = DownloadManager.STATUS_FAILED
        val activity = launch(url)
        activity.findViewById<View>(R.id.btDownload).performClick()
        waitUntil { requestFor(url) != null }
        val request = shadowOf(requestFor(url))
        // The request is titled with the file name taken from the url.
        assertEquals("boletim.pdf", request.title)

        // Gives the poll time to run while the request is still pending; idling the main looper
        // runs anything it posted, and no toast may appear.
        Thread.sleep(700) // still pending: the poll goes on and shows nothing
        ShadowLooper.idleMainLooper()
        assertNull(ShadowToast.getLatestToast())

        // Once the request is marked successful, the poll posts the success toast.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.sucesso_download_pdf), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutAUrlTheScreenCloses() {
        // Without URL_ARG, the activity is already finishing right after setup.
        assertTrue(launch(null).isFinishing)
    }
}
