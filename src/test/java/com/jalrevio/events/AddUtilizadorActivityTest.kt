/*
 * Drives AddUtilizadorActivity through Robolectric. This is the screen where each ticket being
 * bought gets a holder and answers to the event's questions. Every test seeds the stub server with
 * igreja, loads an event with evento, sets the quantity of one ticket type and opens the screen
 * with abrir. Confirming then has two outcomes: either it shows the required-fields toast and
 * starts nothing, or it hands the tickets on to the confirmation screen or the payment screen.
 */
package com.jalrevio.events

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.jalrevio.old.activities.eventos.EventoConfirmacaoActivity
import com.jalrevio.old.activities.eventos.ingresso.IngressoRecieved
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddUtilizadorActivityTest {

    /**
     * Changes the loaded Evento before passing it as the "evento" extra, so the screen sees
     * quantidadeComprar set on the tiposIngresso entry at index tipo. For example, abrirCom(2, 0,
     * 2) gives event 2 two tickets of its first type, which means two holder rows.
     */
    private fun abrirCom(idEvento: Int, tipo: Int, quantidade: Int): AddUtilizadorActivity =
        abrir("evento" to evento(idEvento).apply { tiposIngresso!![tipo].quantidadeComprar = quantidade })

    /** Confirming is refused with a message, and nothing opens. */
    private fun recusado(tela: Activity) {
        tela.clicar(R.id.btnConfirmar)
        assertEquals(tela.getString(R.string.evento_utilizador_campos_obrigatorios), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(tela).peekNextStartedActivity())
        // Resetting the toast shadow lets a later call to recusado check a new toast rather than
        // the one left by this call.
        ShadowToast.reset()
    }

    @Test
    fun freeTicketsNeedEveryHolderAndAreRegisteredOnTheServer() {
        igreja()
        val tela = abrirCom(2, 0, 2)
        val lista = tela.lista(R.id.recyclerUtilizadores)
        assertEquals("Maria Souza", lista.linha(0).texto(R.id.utilizador))
        // The first row is prefilled with the signed-in member's name and the second stays empty,
        // which is why the first confirm is refused.
        assertEquals("", lista.linha(1).texto(R.id.utilizador))
        recusado(tela)

        lista.linha(1).findViewById<EditText>(R.id.utilizador).setText("João Souza")
        tela.clicar(R.id.btnConfirmar)
        waitUntil { tela.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        // The count takes in every ticket that account 1 holds for event 2 on the server, so it
        // includes tickets held before this purchase as well as the two issued here.
        assertEquals(3, ChurchServer.store.count("ingressos") { it.get("accountId").asInt == 1 && it.get("idEvento").asInt == 2 })
        // The confirmation shows the event and the tickets issued, with their holders.
        val confirmacao = seguinte<EventoConfirmacaoActivity>(tela)
        assertEquals("Noite de Louvor", confirmacao.texto(R.id.nomeEvento))
        val emitidos = confirmacao.lista(R.id.recyclerIngressos)
        assertEquals(listOf("Maria Souza", "João Souza"), (0..1).map { emitidos.linha(it).texto(R.id.utilizador) })
    }

    @Test
    fun eachTicketAnswersTheQuestionsShownBeforePayment() {
        igreja()
        val tela = abrirCom(1, 0, 1)
        val perguntas = tela.findViewById<ViewGroup>(R.id.layoutPerguntas)
        // Phone, shirt and workshops; the boarding point has no options yet, so it is not shown nor required.
        assertEquals(3, perguntas.childCount)
        assertEquals("Maria Souza", tela.texto(R.id.utilizador))
        recusado(tela)
        perguntas.getChildAt(0).findViewById<EditText>(R.id.resposta).setText("11 98765-4321")
        // Neither answer alone is enough. Confirming goes through only after the phone is typed
        // and the option at dialog index 1 is picked for the second question.
        recusado(tela)
        perguntas.getChildAt(1).findViewById<View>(R.id.respostaRadio).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)

        tela.clicar(R.id.btnConfirmar)
        val pagamento = shadowOf(tela).nextStartedActivityForResult
        assertEquals(EventoPagamentoActivity::class.java.name, pagamento.intent.component!!.className)
        val ingresso = (pagamento.intent.getSerializableExtra("ingressos") as List<*>).single() as IngressoRecieved
        // The answers travel in the order of the event's questions. The workshops question, which
        // confirming did not require, and the hidden boarding point are both sent as empty
        // strings.
        assertEquals(listOf("11 98765-4321", "M", "", ""), ingresso.respostas.map { it.resposta })
    }

    @Test
    fun withoutAMemberNoNameIsMadeUp() {
        igreja(comMaria = false)
        val tela = abrirCom(2, 0, 1)
        // With nobody signed in, the single holder row starts empty instead of taking a name from
        // Prefs.
        assertEquals("", tela.lista(R.id.recyclerUtilizadores).linha(0).texto(R.id.utilizador))
    }
}
