// Stand-in for the pdfviewpager library (es.voghdev.pdfviewpager:library), which is not served
// here, with only the members this app calls. Written from the app's callers, not from the
// library's source.
package es.voghdev.pdfviewpager.library.remote

interface DownloadFile {
    /** What a download reports, on the main thread. */
    interface Listener {
        fun onSuccess(url: String?, destinationPath: String?)
        fun onFailure(e: Exception?)
        fun onProgressUpdate(progress: Int, total: Int)
    }
}
