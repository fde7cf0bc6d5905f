package com.jalrevio.communication.devotional

import androidx.activity.viewModels
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.communication.BaseListCommActivity
import com.jalrevio.communication.CommListData
import com.jalrevio.communication.ComunicacaoViewModel
import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.toCommItems
import org.jetbrains.anko.startActivity

/** The church's devotionals, newest first; a tap opens one. */
class DevocionaisActivity : BaseListCommActivity() {

    private val viewModel: ComunicacaoViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        viewModel.getLista(TipoComunicacao.DEVOCIONAIS) {
            infoCommListData = CommListData(PrefsTitle.getTitleForModule(TipoComunicacao.DEVOCIONAIS.modulo), it?.toCommItems(this).orEmpty())
        }
    }

    override fun onItemClicked(primaryKey: String) {
        startActivity<DevocionalActivity>("externalId" to primaryKey)
    }
}
