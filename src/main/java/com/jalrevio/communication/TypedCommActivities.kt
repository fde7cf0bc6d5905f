/*
 * Generic list and detail screens for communication items, each configured only by a
 * TipoComunicacao. The list screen loads its items through ComunicacaoViewModel on every onStart
 * and gives them to the base class as CommListData. A tap starts the detail class with the item's
 * key in "externalId". The detail screen reads that key back, loads the one item and renders it as
 * CommDetail.
 */
package com.jalrevio.communication

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.communication.devotional.Attachment
import com.jalrevio.old.utils.PdfViewerActivity
import javax.inject.Inject
import org.jetbrains.anko.startActivity

/** The church's items of one kind, newest first; a tap opens the item in [detail]. */
abstract class TypedListCommActivity(
    private val tipo: TipoComunicacao,
    private val detail: Class<out Activity>
) : BaseListCommActivity() {

    private val viewModel: ComunicacaoViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to the screen reloads it; a null result shows the
        // module title over an empty list.
        viewModel.getLista(tipo) {
            infoCommListData = CommListData(PrefsTitle.getTitleForModule(tipo.modulo), it?.toCommItems(this).orEmpty())
        }
    }

    override fun onItemClicked(primaryKey: String) {
        startActivity(Intent(this, detail).putExtra("externalId", primaryKey))
    }
}

/** One item of one kind by its "externalId" extra (id or slug), as its list and the push messages open it. */
abstract class TypedDetailCommActivity(private val tipo: TipoComunicacao) : BaseDetailCommActivity() {

    @Inject
    lateinit var buildConfigInfo: BuildConfigInfo

    private val viewModel: ComunicacaoViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        // A missing extra becomes "-1", so the request is still made.
        viewModel.getItem(tipo, intent.getStringExtra("externalId") ?: "-1") {
            // A null result clears the detail data instead of building one.
            infoCommDetailsData = it?.toCommDetail(tipo, this, buildConfigInfo.id)
        }
    }

    override fun onAttachmentClick(attachment: Attachment) {
        // Attachments open in the in-app PDF viewer, which receives the attachment's URL as it is,
        // possibly null.
        startActivity<PdfViewerActivity>("url" to attachment.url)
    }
}
