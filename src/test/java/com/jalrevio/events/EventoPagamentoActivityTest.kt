/*
 * Tests EventoPagamentoActivity with one ticket of the first type of event 1, whose holder and
 * first two answers are filled in setUp. pagarEEsperar picks a payment method, presses pay and
 * waits until the screen either finishes or shows its result text. tickets then counts the
 * account's tickets for event 1 on the stub server by status, so each test checks both what the
 * screen shows and what was stored.
 */
package com.jalrevio.events

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.jalrevio.old.activities.eventos.EventoConfirmacaoActivity
import com.jalrevio.old.activities.eventos.ingresso.IngressoRecieved
import com.jalrevio.old.common.prettyPrice
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.jsonObject
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventoPagamentoActivityTest {
    private lateinit var tela: EventoPagamentoActivity
    /**
     * Filters on account 1, event 1 and the exact status string, so tickets of other events or
     * other statuses do not change the count.
     */
    private fun tickets(status: String) = ChurchServer.store.count("ingressos") { it.get("accountId").asInt == 1 && it.get("idEvento").asInt == 1 && it.get("status").asString == status }

    @Before
    fun setUp() {
        igreja()
        val evento = evento(1)
        val ingresso = IngressoRecieved(evento.tiposIngresso!![0], "Maria Souza", evento.camposDinamicos!!)
        // Answers are set by index in the order of camposDinamicos, so the two questions the
        // holder screen requires are already filled before the payment screen opens.
        ingresso.respostas[0].resposta = "11 98765-4321"
        ingresso.respostas[1].resposta = "M"
        tela = abrir("evento" to evento, "ingressos" to arrayListOf(ingresso))
    }

    private fun pagarEEsperar(metodo: Int) {
        tela.clicar(metodo)
        tela.clicar(R.id.btnPagar)
        // Either outcome ends the wait: the screen finishing on success, or textResultado becoming
        // visible when the payment is refused.
        waitUntil { tela.isFinishing || tela.findViewById<View>(R.id.textResultado).visibility == View.VISIBLE }
    }

    @Test
    fun aCardIsChargedOnlyWhenTheGatewaySaysPaid() {
        assertEquals("Lote promocional", tela.lista(R.id.recyclerResumo).linha(0).texto(R.id.titulo))
        assertEquals(50f.prettyPrice(app), tela.texto(R.id.valorTotal))
        tela.clicar(R.id.radioCartao)
        listOf(R.id.numeroCartao to "4111 1111 1111 1111", R.id.nomeTitular to "MARIA SOUZA", R.id.validade to "12/30", R.id.cvv to "123")
            .forEach { (id, texto) -> tela.findViewById<EditText>(id).setText(texto) }

        // This first attempt comes before any card is stored in cartoesAprovados, so the gateway
        // refuses it. The screen stays open and no ticket reaches EMITIDO.
        pagarEEsperar(R.id.radioCartao)
        assertEquals("Pagamento não aprovado pela operadora do cartão.", tela.texto(R.id.textResultado))
        assertFalse(tela.isFinishing)
        assertEquals(0, tickets("EMITIDO"))

        // The approved number is stored without the spaces that were typed into numeroCartao.
        ChurchServer.store.insert("cartoesAprovados", jsonObject("numero" to "4111111111111111"))
        pagarEEsperar(R.id.radioCartao)
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        assertEquals(1, tickets("EMITIDO"))
        seguinte<EventoConfirmacaoActivity>(tela)
    }

    @Test
    fun cashRegistersTheTicketsAwaitingPayment() {
        tela.clicar(R.id.radioDinheiro)
        // Cash shows the payment instructions. Paying with it ends with RESULT_OK, and the ticket
        // is stored as AGUARDANDO_PAGAMENTO rather than EMITIDO.
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.textInfoPagamento).visibility)
        pagarEEsperar(R.id.radioDinheiro)
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        assertEquals(1, tickets("AGUARDANDO_PAGAMENTO"))
    }
}
