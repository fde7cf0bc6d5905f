/*
 * Runs the donation screen. The button opens the church's external payment URL, taken from the
 * stored church info, through Anko's browse. Below it, the accounts fetched by DoacaoViewModel
 * fill a DoacoesAdapter list, and tapping an account puts its description on the clipboard and
 * shows a short toast.
 */
package com.jalrevio.old.activities.doacao

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.R
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.databinding.ActivityDoacaoPicPayBinding
import com.jalrevio.old.utils.Prefs
import org.jetbrains.anko.browse

class DoacaoPicPayActivity : BaseActivity() {
    
    private lateinit var binding: ActivityDoacaoPicPayBinding
    /**
     * viewModels() ties the view model to this activity, so it is created once and kept across
     * configuration changes.
     */
    private val doacaoViewModel: DoacaoViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDoacaoPicPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.doacoes_titulo))

        binding.btnDoar.setOnClickListener {
            // When infoIgreja or its URL is null, browse receives an empty string instead.
            browse(Prefs.infoIgreja?.urlGatewayPagamentoExterno ?: "")
        }

        // The church's accounts below the button; a tap copies an account's details.
        doacaoViewModel.getContas { contas ->
            binding.contas.adapter = DoacoesAdapter(this, contas.orEmpty()) { conta ->
                (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(conta.nome, conta.descricao))
                Toast.makeText(this, getString(R.string.doacao_copiada, conta.descricao), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
