/*
 * Shows a remote PDF named by the launching intent and offers a button that saves it through the
 * system DownloadManager. getUrlExtra hands the URL to RemotePDFViewPager with this activity as
 * its DownloadFile.Listener. The onSuccess callback then builds the PDFPagerAdapter and adds the
 * pager to the layout, while onFailure only hides the progress view. The download button works
 * separately, on its own thread: it enqueues a DownloadManager request and polls its status until
 * the download ends.
 */
package com.jalrevio.old.utils

import android.app.DownloadManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.R
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.databinding.ActivityPdfViewerBinding
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil

class PdfViewerActivity : BaseActivity(), DownloadFile.Listener {
    /**
     * Created in getUrlExtra but added to the view hierarchy only once onSuccess fires, so it
     * stays off screen if loading fails.
     */
    var pager: RemotePDFViewPager? = null
    /**
     * Stays null unless onSuccess ran, which is why onDestroy uses a safe call.
     */
    var adapter: PDFPagerAdapter? = null
    private lateinit var binding: ActivityPdfViewerBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPdfViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar)


        // Must run after the binding is set, because it wires the download button and may call
        // finish when no URL is supplied.
        getUrlExtra()
    }

    private fun setClicklisteners(url: String?) {
        binding.btDownload.setOnClickListener {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only checks for an active, connected network at click time; when there is none, no
            // download is started.
            if (connectivityManager.activeNetworkInfo == null || connectivityManager.activeNetworkInfo?.isConnected != true) {
                Toast.makeText(this, getString(R.string.erro_download_pdf), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            // doInBackground blocks while it polls, so it runs off the main thread.
            Thread { doInBackground(url) }.start()
        }
    }


    /**
     * Enqueues the download, then polls the DownloadManager until this download
     * reports success or failure. Runs on a background thread; the toasts go to the main thread.
     */
    protected fun doInBackground(url: String?): Boolean? {
        try {
            val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
                .setTitle(FileUtil.extractFileNameFromURL(url))
            // The system notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setAllowedOverMetered(true)

            val id = downloadManager.enqueue(request)
            val query = DownloadManager.Query().setFilterById(id)
            // The status filter is a bit mask of all five states, so the query matches this
            // download whatever state it is in.
            query.setFilterByStatus(
                DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_SUCCESSFUL or DownloadManager.STATUS_FAILED)
            // The loop exits only when this download reports success or failure, or when an
            // exception is thrown. Paused, pending and running make it query again.
            while (true) {
                // Each poll's cursor is closed before the next one opens.
                downloadManager.query(query).use { c ->
                    if (c.moveToFirst()) {
                        val index = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        // The query holds only this download's row. Its status decides the outcome.
                        when (c.getInt(index)) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                runOnUiThread { Toast.makeText(this, getString(R.string.sucesso_download_pdf),
                                    Toast.LENGTH_SHORT).show() }
                                return true
                            }
                            DownloadManager.STATUS_FAILED -> {
                                runOnUiThread { Toast.makeText(this, getString(R.string.erro_download_pdf),
                                    Toast.LENGTH_SHORT).show() }
                                return false
                            }
                        }
                    }
                }
                // Waits half a second between polls; an interruption here ends in the catch below.
                Thread.sleep(500)
            }
        } catch (e: Exception) {
            // Any exception from enqueueing, querying or sleeping shows the same error toast as a
            // failed download, and the method returns false.
            runOnUiThread { Toast.makeText(this, getString(R.string.erro_download_pdf), Toast.LENGTH_SHORT).show() }
        }
        return false
    }

    private fun getUrlExtra() {
        if (intent.hasExtra(URL_ARG)) {
            val url: String? = intent.getStringExtra(URL_ARG)
            // Passes this activity as the listener, so the load result arrives in onSuccess or
            // onFailure.
            pager = RemotePDFViewPager(this, url, this)
            setClicklisteners(url)
        } else {
            // Without the URL extra there is nothing to show, so the activity closes.
            finish()
        }
    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        binding.progress.visibility = View.GONE
        // The adapter gets the file name taken from the URL, not destinationPath.
        adapter = PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url))
        pager?.adapter = adapter
        binding.layoutPdf.addView(pager)
    }

    override fun onFailure(e: Exception?) {
        e?.printStackTrace()
        binding.progress.visibility = View.GONE
    }

    override fun onProgressUpdate(progress: Int, total: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the adapter when it exists; if the PDF never loaded, this does nothing.
        adapter?.close()
    }

    companion object {
        /**
         * Intent extra key that the caller must set to the PDF URL.
         */
        const val URL_ARG = "url"
    }
}
