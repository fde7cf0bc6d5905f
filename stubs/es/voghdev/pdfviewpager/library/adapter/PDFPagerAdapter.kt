// Stand-in for the pdfviewpager library (es.voghdev.pdfviewpager:library), which is not served
// here, with only the members this app calls. Written from the app's callers, not from the
// library's source.
package es.voghdev.pdfviewpager.library.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import java.io.File

/**
 * One page of the PDF per view, drawn with PdfRenderer as the pager asks for it. The file is the
 * given path, or a bare name in the app's cache folder (where RemotePDFViewPager saves). A file
 * that can't be opened gives no pages.
 */
class PDFPagerAdapter(private val context: Context, fileName: String) : PagerAdapter() {
    private val file = File(fileName).let { if (it.isAbsolute) it else File(context.cacheDir, fileName) }
    private var renderer: PdfRenderer? = null
    private var opened = false

    private fun renderer(): PdfRenderer? {
        if (!opened) {
            opened = true
            renderer = try {
                PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
            } catch (e: Exception) {
                Log.w("PDFPagerAdapter", "can't open $file", e)
                null
            }
        }
        return renderer
    }

    override fun getCount(): Int = renderer()?.pageCount ?: 0

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        // Pages are plain ImageViews, so they can't be zoomed, whereas the library's adapter
        // attaches PhotoView zoom to each page.
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        try {
            renderer()?.openPage(position)?.use { page ->
                val width = context.resources.displayMetrics.widthPixels.coerceAtLeast(1)
                val height = (page.height.toLong() * width / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                image.setImageBitmap(bitmap)
            }
        } catch (e: Exception) {
            Log.w("PDFPagerAdapter", "can't draw page $position of $file", e)
        }
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /** Closes the document (and its file). */
    fun close() {
        renderer?.close()
        renderer = null
    }
}
