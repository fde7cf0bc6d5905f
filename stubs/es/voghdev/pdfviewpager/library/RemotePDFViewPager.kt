// Stand-in for the pdfviewpager library (es.voghdev.pdfviewpager:library), which is not served
// here, with only the members this app calls. Written from the app's callers, not from the
// library's source.
package es.voghdev.pdfviewpager.library

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * A ViewPager that, once made, downloads the url on a background thread into the app's cache
 * folder, under the file name taken from the url, and reports to the listener on the main thread.
 */
class RemotePDFViewPager(context: Context, url: String?, listener: DownloadFile.Listener) : ViewPager(context) {
    init {
        val main = Handler(Looper.getMainLooper())
        val destination = File(context.cacheDir, FileUtil.extractFileNameFromURL(url))
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode !in 200..299) throw java.io.IOException("HTTP ${connection.responseCode} for $url")
                    val total = connection.contentLength
                    val part = File(destination.path + ".part")
                    connection.inputStream.use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                val progress = done
                                main.post { listener.onProgressUpdate(progress, total) }
                            }
                        }
                    }
                    if (!part.renameTo(destination)) throw java.io.IOException("could not write $destination")
                } finally {
                    connection.disconnect()
                }
                main.post { listener.onSuccess(url, destination.absolutePath) }
            } catch (e: Exception) {
                main.post { listener.onFailure(e) }
            }
        }.start()
    }
}
