/*
 * Shows the church's prayer requests in a list and handles deleting one. Each onStart refreshes
 * the token through UsuarioViewModel, then loads the list for Prefs.idIgrejaSelecionada and
 * replaces the adapter. A deletion confirmed by OracaoViewModel reloads the list the same way. The
 * activity is the bottom sheet's listener, so the sheet calls back into excludePrayer.
 */
package com.jalrevio.prayer.redesign

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.activities.oracoes.OracaoViewModel
import com.jalrevio.old.utils.Prefs
import com.jalrevio.prayer.EditarOracaoBottomSheet
import com.jalrevio.prayer.OracaoActivity
import com.jalrevio.prayer.R
import com.jalrevio.prayer.databinding.ActivityOracoesBinding
import com.jalrevio.ui.dialogs.LoadingDialog
import com.jalrevio.ui.item_decorator.VerticalMarginItemDecorator
import com.jalrevio.ui.jalrevioFailureToast
import com.jalrevio.ui.jalrevioSuccessToast

/**
 * The church's prayer wall. A tap opens the request in OracaoActivity ("externalId" = its id, as
 * the push message does); the member's own requests can be deleted through EditarOracaoBottomSheet.
 */
class OracoesActivity : BaseActivity(), EditarOracaoBottomSheet.BottomSheetListenerInterface {

    /**
     * Both view models are scoped to this activity and survive rotation.
     */
    private val oracaoViewModel: OracaoViewModel by viewModels()
    private val usuarioViewModel: UsuarioViewModel by viewModels()
    private val loading: LoadingDialog by lazy { LoadingDialog(this) }
    /**
     * Lazy, so setContentView and every later lookup use the same binding.
     */
    private val binding: ActivityOracoesBinding by lazy { ActivityOracoesBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // A title configured for the module wins; an empty one falls back to the built-in string.
        binding.toolbar.toolbarTitle = PrefsTitle.getTitleForModule("INPCAPP_ORACOES")
            .ifEmpty { getString(R.string.oracoes_titulo) }
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.recyclerOracoes.layoutManager = LinearLayoutManager(this)
        binding.recyclerOracoes.addItemDecoration(
            VerticalMarginItemDecorator(resources.getDimensionPixelSize(R.dimen.margin_medium))
        )
    }

    // Reloads on every return, so the counts follow what was done on the request's screen.
    override fun onStart() {
        super.onStart()
        // The list is loaded only after the token refresh calls back.
        usuarioViewModel.refreshToken { carregarOracoes() }
    }

    private fun carregarOracoes() {
        loading.show(getString(R.string.oracoes_carregando))
        oracaoViewModel.getOracoes(Prefs.idIgrejaSelecionada) { oracoes ->
            loading.dismiss()
            // Null means the load failed, so the previous list and the empty message stay as they
            // were.
            if (oracoes == null) {
                jalrevioFailureToast(getString(R.string.oracoes_erro))
                return@getOracoes
            }
            binding.msgSemOracoes.visibility = if (oracoes.isEmpty()) View.VISIBLE else View.GONE
            // Each load replaces the adapter with a new one rather than updating the old one.
            binding.recyclerOracoes.adapter = OracoesAdapter(
                oracoes,
                onClick = { startActivity(Intent(this, OracaoActivity::class.java).putExtra("externalId", it.id)) },
                onOptions = { EditarOracaoBottomSheet(this).show(supportFragmentManager, it.id) }
            )
        }
    }

    // The sheet hides its edit option.
    override fun editPrayer() = Unit

    override fun excludePrayer(mIdOracao: Int) {
        loading.show()
        // On success the list is fetched again, so the deleted request disappears and the counts
        // are current.
        oracaoViewModel.excluirOracao(mIdOracao) { excluida ->
            loading.dismiss()
            if (excluida) {
                jalrevioSuccessToast(getString(R.string.oracao_excluida))
                carregarOracoes()
            } else {
                jalrevioFailureToast(getString(R.string.oracao_excluir_erro))
            }
        }
    }
}
