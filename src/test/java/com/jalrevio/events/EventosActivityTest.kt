/*
 * Opens EventosActivity with nobody signed in and checks the church's event list. It checks that
 * only the church's own events appear, the first row's name and date, and that tapping the second
 * row opens EventoActivity with that event's externalId.
 */
package com.jalrevio.events

import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventosActivityTest {

    @Test
    fun listsTheChurchsEventsByDateAndATapOpensOne() {
        igreja(comMaria = false)
        val tela = abrir<EventosActivity>()
        val lista = tela.lista(R.id.recyclerEventos)
        waitUntil { lista.adapter != null }
        assertEquals(2, lista.adapter!!.itemCount) // the other church's retreat is not listed
        assertEquals("Noite de Louvor", lista.linha(0).texto(R.id.nome))
        assertEquals("14/03/2030 às 20:00", lista.linha(0).texto(R.id.data))
        lista.linha(1).performClick()
        assertEquals(1, seguinte<EventoActivity>(tela).intent.getIntExtra("externalId", 0))
    }
}
