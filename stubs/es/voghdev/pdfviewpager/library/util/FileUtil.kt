// Stand-in for the pdfviewpager library (es.voghdev.pdfviewpager:library), which is not served
// here, with only the members this app calls. Written from the app's callers, not from the
// library's source.
package es.voghdev.pdfviewpager.library.util

object FileUtil {
    /** The last path segment of the url ("" for a null url). */
    fun extractFileNameFromURL(url: String?): String = url.orEmpty().substringBefore('?').substringAfterLast('/')
}
