package com.jalrevio.communication.publication.type_selector

import androidx.activity.viewModels
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.communication.BaseListCommActivity
import com.jalrevio.communication.CommListData
import com.jalrevio.communication.ComunicacaoViewModel
import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.publication.detail.PublicationActivity
import com.jalrevio.communication.toCommItems
import org.jetbrains.anko.startActivity

/** The church's publications, newest first; a tap opens one. */
class TypePublicationActivity : BaseListCommActivity() {

    private val viewModel: ComunicacaoViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        viewModel.getLista(TipoComunicacao.PUBLICACOES) {
            infoCommListData = CommListData(PrefsTitle.getTitleForModule(TipoComunicacao.PUBLICACOES.modulo), it?.toCommItems(this).orEmpty())
        }
    }

    override fun onItemClicked(primaryKey: String) {
        startActivity<PublicationActivity>("externalId" to primaryKey)
    }
}
