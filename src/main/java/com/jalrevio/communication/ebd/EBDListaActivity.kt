package com.jalrevio.communication.ebd

import androidx.activity.viewModels
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.communication.BaseListCommActivity
import com.jalrevio.communication.CommListData
import com.jalrevio.communication.ComunicacaoViewModel
import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.toCommItems
import org.jetbrains.anko.startActivity

/** The church's Sunday school (EBD) lessons, newest first; a tap opens one. */
class EBDListaActivity : BaseListCommActivity() {

    private val viewModel: ComunicacaoViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        viewModel.getLista(TipoComunicacao.EBD) {
            infoCommListData = CommListData(PrefsTitle.getTitleForModule(TipoComunicacao.EBD.modulo), it?.toCommItems(this).orEmpty())
        }
    }

    override fun onItemClicked(primaryKey: String) {
        startActivity<EBDActivity>("externalId" to primaryKey)
    }
}
