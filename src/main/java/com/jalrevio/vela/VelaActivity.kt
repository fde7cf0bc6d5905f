/*
 * Sets up the shared information list screen with the module's title, then fills it once the view
 * model returns the messages.
 */
package com.jalrevio.vela

import android.os.Bundle
import androidx.activity.viewModels
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.informationListScreen
import com.jalrevio.ui.adapters.information.InformationItem

/** The home menu's candle module (INPCAPP_VELA): the church's messages, under the module's title. */
class VelaActivity : BaseActivity() {

    private val velaViewModel: VelaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val show = informationListScreen(PrefsTitle.getTitleForModule("INPCAPP_VELA"))
        velaViewModel.getVela { velas ->
            val items = velas.orEmpty().map { InformationItem(it.titulo.orEmpty(), it.mensagem.orEmpty(), R.drawable.ic_vela) {} }
            show(items)
        }
    }
}
