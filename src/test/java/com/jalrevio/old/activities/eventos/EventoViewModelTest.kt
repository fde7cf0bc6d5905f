/*
 * Sends ticket orders through EventoViewModel.fazerIncricaoEvento to the stub server and checks
 * which orders are refused and with what message. inscrever builds n orders for one ticket type
 * with every dynamic question answered, and turns the callback into a pair of tickets or an error
 * message. Each test starts from igreja, and the refused cases also confirm that no ticket was
 * stored.
 */
package com.jalrevio.old.activities.eventos

import com.jalrevio.events.api
import com.jalrevio.events.evento
import com.jalrevio.events.igreja
import com.jalrevio.events.info
import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.old.activities.eventos.ingresso.IngressoRecieved
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.waitUntil
import com.jalrevio.welcome.ListaIgrejaRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ticket rules the server keeps: per-person limit, stock, sale period, payment. */
@RunWith(RobolectricTestRunner::class)
class EventoViewModelTest {
    /**
     * lazy delays building the view model until a test first uses it, which is after setUp has run
     * igreja.
     */
    private val vm by lazy { EventoViewModel(api, ListaIgrejaRepository(api, info)) }

    @Before
    fun setUp() = igreja()

    /** Registers n tickets of the event's type (every question answered): the tickets, or null and the message. */
    private fun inscrever(idEvento: Int, tipo: Int, n: Int, metodo: String? = null): Pair<List<Ingresso>?, String?> {
        val e = evento(idEvento)
        // Every answer is filled with a placeholder so unanswered questions are never the reason
        // for a refusal; each order gets a different name.
        val pedido = List(n) { IngressoRecieved(e.tiposIngresso!![tipo], "Pessoa $it", e.camposDinamicos!!).apply { respostas.forEach { it.resposta = "P" } } }
        var resposta: Pair<List<Ingresso>?, String?>? = null
        vm.fazerIncricaoEvento(idEvento, pedido, metodo) { ingressos, erro -> resposta = Pair(ingressos, erro) }
        waitUntil { resposta != null }
        return resposta!!
    }

    @Test
    fun thePerPersonLimitCountsTheTicketsAlreadyHeldAndStockGoesDown() {
        // Maria holds one of the three "Entrada" tickets a person may have.
        assertEquals(Pair(null, "Limite por pessoa atingido: Entrada"), inscrever(2, 0, 3))
        // With a limit of three and one already held, three are refused but two are accepted.
        assertEquals(2, inscrever(2, 0, 2).first!!.size)
        // The expected 197 counts the ticket already held plus the two just accepted, out of 200.
        assertEquals(200 - 3, evento(2).tiposIngresso!![0].quantidade)
    }

    @Test
    fun soldOutExpiredAndClosedTypesAreRefusedAndPaidOnesNeedAPaymentMethod() {
        // By the client's own expirado check, only the fourth type is past its sale period.
        assertEquals(listOf(false, false, false, true), evento(1).tiposIngresso!!.map { it.expirado() })
        assertEquals("Ingressos esgotados: Camarote", inscrever(1, 2, 1, "DINHEIRO").second)
        assertEquals("Vendas fechadas: Lote antecipado", inscrever(1, 3, 1, "DINHEIRO").second)
        // Type 1 is refused as closed even though expirado reports false for it, so this message
        // comes from the server.
        assertEquals("Vendas fechadas: Segundo lote", inscrever(1, 1, 1, "DINHEIRO").second)
        // A paid type ordered without a payment method is refused.
        assertEquals("Ingressos pagos precisam de uma forma de pagamento", inscrever(1, 0, 1).second)
        // None of the refused orders left a ticket for account 1 on event 1.
        assertFalse(ChurchServer.store.all("ingressos").any { it.get("accountId").asInt == 1 && it.get("idEvento").asInt == 1 })
        // A paid order with a method is accepted, and each ticket waits for payment.
        assertTrue(inscrever(1, 0, 2, "TRANSFERENCIA").first!!.all { it.status == "AGUARDANDO_PAGAMENTO" })
    }
}
