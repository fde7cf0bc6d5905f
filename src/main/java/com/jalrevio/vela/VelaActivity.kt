package com.jalrevio.vela

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.ui.adapters.information.InformationAdapter
import com.jalrevio.ui.adapters.information.InformationItem
import com.jalrevio.ui.databinding.ActivityInformationListBinding

/** The home menu's candle module (INPCAPP_VELA): the church's messages, under the module's title. */
class VelaActivity : BaseActivity() {

    private val velaViewModel: VelaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityInformationListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, PrefsTitle.getTitleForModule("INPCAPP_VELA"))
        velaViewModel.getVela { velas ->
            val items = velas.orEmpty().map { InformationItem(it.titulo.orEmpty(), it.mensagem.orEmpty(), R.drawable.ic_vela) {} }
            binding.recycler.adapter = InformationAdapter(this, items)
            binding.emptyMsg.isVisible = items.isEmpty()
        }
    }
}
