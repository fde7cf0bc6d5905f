/*
 * Checkout for a chosen set of tickets. onCreate reads the event and the IngressoRecieved list
 * from extras and finishes at once if either is missing. It then shows the summary, the total and
 * only the payment methods the event offers. pagar sends card payments to pagarComCartao and cash
 * or transfer to inscrever. Both block the screen with a non-cancelable dialog until the view
 * model answers. On success they call concluir; otherwise textResultado shows the server's message
 * or a generic error.
 */
package com.jalrevio.events

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.events.databinding.ActivityEventoPagamentoBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.eventos.CartaoPagamento
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.EventoConfirmacaoActivity
import com.jalrevio.old.activities.eventos.EventoViewModel
import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.old.activities.eventos.ingresso.IngressoRecieved
import com.jalrevio.old.activities.eventos.ingresso.IngressoResumoAdapter
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.common.prettyPrice
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

/**
 * Pays the chosen tickets (extras "evento" and "ingressos", the IngressoRecieved to buy): the
 * summary, then one of the event's payment methods. Cash and transfer register the tickets to be
 * paid later; a card payment issues them only when the server says it is paid, and otherwise its
 * answer is shown. RESULT_OK, and the confirmation screen, only once the server has the tickets.
 */
class EventoPagamentoActivity : BaseActivity() {
    private val eventoViewModel: EventoViewModel by viewModels()
    private lateinit var binding: ActivityEventoPagamentoBinding
    /**
     * Set in onCreate only after both extras pass their checks, so every later method can rely on
     * it.
     */
    private lateinit var evento: Evento
    private lateinit var ingressos: List<IngressoRecieved>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventoPagamentoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.evento_pagamento_titulo))

        // The cast checks only that the extra is a List, not the type of its elements.
        @Suppress("UNCHECKED_CAST")
        val ingressos = intent.getSerializableExtra("ingressos") as? List<IngressoRecieved>
        val evento = intent.getSerializableExtra("evento") as? Evento
        // A missing or wrongly typed extra ends the screen before any view is wired, leaving
        // evento and ingressos unset.
        if (evento == null || ingressos == null) {
            finish()
            return
        }
        this.evento = evento
        this.ingressos = ingressos

        binding.recyclerResumo.layoutManager = LinearLayoutManager(this)
        // The flag passed is true only when flagAssumirTaxasServico is exactly false; null counts
        // as not false.
        binding.recyclerResumo.adapter = IngressoResumoAdapter(this, ingressos, evento.flagAssumirTaxasServico == false)
        // Sums each ticket type's price, a null price counting as 0: prices 50.0, null and 25.5
        // give 75.5. No fee is added here.
        binding.valorTotal.text = ingressos.map { it.tipoIngresso.valor ?: 0f }.sum().prettyPrice(this)

        // Null codes are skipped. With no methods at all every radio button is hidden, and pagar
        // can then only show its choose-a-method toast.
        val codigos = evento.metodosPagamento?.mapNotNull { it.codigo } ?: listOf()
        binding.radioCartao.visibility = if (CARTAO in codigos) View.VISIBLE else View.GONE
        binding.radioDinheiro.visibility = if (DINHEIRO in codigos) View.VISIBLE else View.GONE
        binding.radioTransferencia.visibility = if (TRANSFERENCIA in codigos) View.VISIBLE else View.GONE
        // The cash and transfer info text is set once here; whether it shows is decided by the
        // listener below.
        binding.textInfoPagamento.text = Html.fromHtml(evento.informacoesPagamentoDinheiroTransferencia ?: "")
        // The card fields show only while card is checked. The info text shows only while another
        // method is checked and the text is not blank.
        binding.metodosPagamento.setOnCheckedChangeListener { _, id ->
            binding.layoutCartao.visibility = if (id == R.id.radioCartao) View.VISIBLE else View.GONE
            binding.textInfoPagamento.visibility =
                if (id != R.id.radioCartao && binding.textInfoPagamento.text.isNotBlank()) View.VISIBLE else View.GONE
        }
        binding.btnPagar.setOnClickListener { pagar() }
    }

    private fun pagar() {
        // Clears the previous attempt's message before trying again.
        binding.textResultado.visibility = View.GONE
        // With nothing checked the id is -1, which falls through to the toast.
        when (binding.metodosPagamento.checkedRadioButtonId) {
            R.id.radioCartao -> pagarComCartao()
            R.id.radioDinheiro -> inscrever(DINHEIRO)
            R.id.radioTransferencia -> inscrever(TRANSFERENCIA)
            else -> Toast.makeText(this, R.string.evento_pagamento_escolha_metodo, Toast.LENGTH_SHORT).show()
        }
    }

    private fun pagarComCartao() {
        // Every field is trimmed, so an entry of only spaces counts as empty below.
        val cartao = CartaoPagamento(
            binding.numeroCartao.text.toString().trim(),
            binding.nomeTitular.text.toString().trim(),
            binding.validade.text.toString().trim(),
            binding.cvv.text.toString().trim()
        )
        if (listOf(cartao.numero, cartao.nome, cartao.validade, cartao.cvv).any { it.isEmpty() }) {
            Toast.makeText(this, R.string.evento_pagamento_cartao_incompleto, Toast.LENGTH_SHORT).show()
            return
        }
        // Cannot be cancelled, so the screen stays blocked until the callback dismisses it.
        val dialog = indeterminateProgressDialog(R.string.evento_pagamento_loading) { setCancelable(false) }
        eventoViewModel.pagarComCartao(evento.id, ingressos, cartao) { resultado, erro ->
            dialog.dismiss()
            // Success needs pago to be true and at least one issued ticket. A paid answer with no
            // tickets still shows a message.
            val emitidos = resultado?.ingressos
            // The server's mensagem wins over erro; when both are null, mostrarResultado falls
            // back to the generic text.
            if (resultado?.pago == true && !emitidos.isNullOrEmpty()) concluir(emitidos)
            else mostrarResultado(resultado?.mensagem ?: erro)
        }
    }

    /**
     * Registers the tickets under the given method code, DINHEIRO or TRANSFERENCIA, to be paid
     * later.
     */
    private fun inscrever(metodoPagamento: String) {
        val dialog = indeterminateProgressDialog(R.string.evento_inscricao_loading) { setCancelable(false) }
        eventoViewModel.fazerIncricaoEvento(evento.id, ingressos, metodoPagamento) { inscritos, erro ->
            dialog.dismiss()
            // Any non-empty list of registered tickets counts as success.
            if (!inscritos.isNullOrEmpty()) concluir(inscritos) else mostrarResultado(erro)
        }
    }

    private fun mostrarResultado(mensagem: String?) {
        binding.textResultado.text = mensagem ?: getString(R.string.evento_pagamento_erro)
        binding.textResultado.visibility = View.VISIBLE
    }

    private fun concluir(emitidos: List<Ingresso>) {
        // Set before finish so that EventoActivity receives RESULT_OK and reloads.
        setResult(Activity.RESULT_OK)
        finish()
        // The confirmation screen receives the issued tickets and the event, and is started as
        // this screen finishes.
        startActivity<EventoConfirmacaoActivity>("ingressos" to ArrayList(emitidos), "evento" to evento)
    }

    private companion object {
        /**
         * The codes compared with the event's payment-method codes and sent with a registration.
         */
        const val CARTAO = "CARTAO"
        const val DINHEIRO = "DINHEIRO"
        const val TRANSFERENCIA = "TRANSFERENCIA"
    }
}
