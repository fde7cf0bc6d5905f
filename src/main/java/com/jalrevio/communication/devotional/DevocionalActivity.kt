package com.jalrevio.communication.devotional

import androidx.activity.viewModels
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.communication.BaseDetailCommActivity
import com.jalrevio.communication.ComunicacaoViewModel
import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.devotional.Attachment
import com.jalrevio.communication.toCommDetail
import com.jalrevio.old.utils.PdfViewerActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.jetbrains.anko.startActivity

/** One devotional by its "externalId" extra (id or slug), as its list and the push messages open it. */
@AndroidEntryPoint(BaseDetailCommActivity::class)
class DevocionalActivity : Hilt_DevocionalActivity() {

    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo

    private val viewModel: ComunicacaoViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        viewModel.getItem(TipoComunicacao.DEVOCIONAIS, intent.getStringExtra("externalId") ?: "-1") {
            infoCommDetailsData = it?.toCommDetail(TipoComunicacao.DEVOCIONAIS, this, buildConfigInfo.id)
        }
    }

    override fun onAttachmentClick(attachment: Attachment) {
        startActivity<PdfViewerActivity>("url" to attachment.url)
    }
}
