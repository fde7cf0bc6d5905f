/*
 * Opens EventoActivity for event 2 with a member signed in. It checks that the event's details and
 * the member's tickets load from the stub server, and that the tickets button passes the event and
 * those same tickets on to EscolhaIngressosActivity.
 */
package com.jalrevio.events

import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventoActivityTest {

    @Test
    fun showsTheEventAndTheMembersTicketsAndOpensTheTicketChoice() {
        igreja()
        // As the home screen, the list and an id_event push open it.
        val tela = abrir<EventoActivity>("externalId" to 2)
        val ingressos = tela.lista(R.id.recyclerIngressos)
        // The load is asynchronous, so the test waits for the adapter to be set before reading any
        // texts or rows.
        waitUntil { ingressos.adapter != null }
        assertEquals(listOf("Noite de Louvor", "14/03/2030 às 20:00", "Templo central", "Uma noite de adoração aberta a todos."),
            listOf(R.id.nome, R.id.data, R.id.local, R.id.descricao).map { tela.texto(it).trim() })
        assertEquals("Maria Souza", ingressos.linha(0).texto(R.id.utilizador))

        tela.clicar(R.id.btnIngressos)
        val escolha = seguinte<EscolhaIngressosActivity>(tela).intent
        assertEquals(2, (escolha.getSerializableExtra("evento") as Evento).id)
        assertEquals(listOf(1), (escolha.getSerializableExtra("ingressos") as List<*>).map { (it as Ingresso).id })
    }
}
