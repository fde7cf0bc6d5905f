package com.jalrevio.old.activities.doacao

import android.os.Bundle
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.R
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.databinding.ActivityDoacaoPicPayBinding
import com.jalrevio.old.utils.Prefs
import org.jetbrains.anko.browse

class DoacaoPicPayActivity : BaseActivity() {
    
    private lateinit var binding: ActivityDoacaoPicPayBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDoacaoPicPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.doacoes_titulo))

        binding.btnDoar.setOnClickListener {
            // Prefs is read on each click, so the latest gateway URL is used; with no church info
            // or URL, an empty string goes to browse.
            browse(Prefs.infoIgreja?.urlGatewayPagamentoExterno ?: "")
        }
    }
}
