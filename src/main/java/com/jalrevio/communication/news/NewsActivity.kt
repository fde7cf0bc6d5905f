/*
 * Shows one news item: on each start it reads the item id from the launching intent, loads it
 * through NoticiasViewModel and maps the result into the base detail screen's data, while
 * attachment clicks open their URL in PdfViewerActivity.
 */
package com.jalrevio.communication.news

import androidx.activity.viewModels
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.communication.BaseDetailCommActivity
import com.jalrevio.communication.devotional.Attachment
import com.jalrevio.communication.newsToCommDetail
import com.jalrevio.old.activities.noticias.NoticiasViewModel
import com.jalrevio.old.utils.PdfViewerActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.jetbrains.anko.startActivity

@AndroidEntryPoint(BaseDetailCommActivity::class)
class NewsActivity: Hilt_NewsActivity() {

    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo

    private val noticiaViewModel: NoticiasViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        initNoticia()
    }

    private fun initNoticia() {
        // Without an "externalId" extra, the id "-1" is passed to the view model unchanged.
        val noticiaId = intent.getStringExtra("externalId") ?: "-1"
        noticiaViewModel.getNoticia(noticiaId) {
            // A null result sets infoCommDetailsData to null instead of keeping the previous
            // detail.
            infoCommDetailsData = it?.let { it1 -> newsToCommDetail(it1, this, buildConfigInfo.id) }
        }
    }

    override fun onAttachmentClick(attachment: Attachment) {
        startActivity<PdfViewerActivity>("url" to attachment.url)
    }
}
