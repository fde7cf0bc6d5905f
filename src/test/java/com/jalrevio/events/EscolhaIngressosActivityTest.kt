/*
 * Exercises EscolhaIngressosActivity, where the buyer picks how many tickets of each type of event
 * 1 to take. setUp seeds the server, loads the event and opens the screen with an empty
 * "ingressos" list. The tests cover the plus and minus buttons with the running total, the marking
 * of rows that cannot be bought, and the information dialogs. They also cover the terms dialog,
 * which must be ticked before AddUtilizadorActivity opens with the chosen quantities.
 */
package com.jalrevio.events

import android.view.View
import android.widget.CheckBox
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.ingresso.TipoIngressoAdapter
import com.jalrevio.old.common.prettyPrice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EscolhaIngressosActivityTest {
    private lateinit var tela: EscolhaIngressosActivity
    /**
     * Each call lays the list out again through linha, so a row read after a click shows what the
     * adapter bound after that click.
     */
    private fun tipo(i: Int) = tela.lista(R.id.recyclerIngressos).linha(i)

    @Before
    fun setUp() {
        igreja()
        // The "ingressos" extra is an empty list, so the screen starts with no tickets already
        // held.
        tela = abrir("evento" to evento(1), "ingressos" to ArrayList<Any>())
    }

    @Test
    fun plusStopsAtTheLimitAndTheTotalFollowsWithTheFeeLabel() {
        assertEquals(0f.prettyPrice(app), tela.texto(R.id.valorTotal))
        tipo(0).clicar(R.id.btnAdd)
        tipo(0).clicar(R.id.btnAdd)
        // Two is the per-person limit of "Lote promocional" (stock 100).
        assertEquals("2", tipo(0).texto(R.id.quantidade))
        // At two, the plus button is disabled. The total of 100 is two tickets at 50 each, and it
        // drops back to 50 after one press of minus.
        assertFalse(tipo(0).findViewById<View>(R.id.btnAdd).isEnabled)
        assertEquals(100f.prettyPrice(app), tela.texto(R.id.valorTotal))
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.labelTaxaTotal).visibility)
        tipo(0).clicar(R.id.btnRemove)
        assertEquals(50f.prettyPrice(app), tela.texto(R.id.valorTotal))
    }

    @Test
    fun closedSoldOutAndExpiredTypesAreMarked() {
        assertTrue(tipo(1).texto(R.id.obs).startsWith("Disponível a partir de 01/01/2099"))
        assertEquals(listOf("Esgotado", "Expirado"), listOf(tipo(2).texto(R.id.tagStatus), tipo(3).texto(R.id.tagStatus)))
        // Rows 1 to 3 are the not-yet-open, sold-out and expired types, and each one is covered by
        // the visible layer view.
        assertTrue((1..3).all { tipo(it).findViewById<View>(R.id.layer).visibility == View.VISIBLE })

        val lista = tela.lista(R.id.recyclerIngressos)
        // Rebinding the first holder, an open type, with position 2 checks that the adapter hides
        // btnAdd for a sold-out type even on a reused holder, not only on a freshly inflated row.
        val aberto = lista.findViewHolderForAdapterPosition(0) as TipoIngressoAdapter.TipoIngressoViewHolder
        (lista.adapter as TipoIngressoAdapter).bindViewHolder(aberto, 2)
        assertEquals(View.GONE, aberto.itemView.findViewById<View>(R.id.btnAdd).visibility)
    }

    @Test
    fun dialogsAndContinuingOnlyWithTicketsAndTheTermsTicked() {
        tela.clicar(R.id.btnInfoDinheiro)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().texto(R.id.textInformacao).contains("PIX"))
        tipo(0).clicar(R.id.btnInfo)
        assertEquals("Inclui camiseta e almoço de domingo.", ShadowAlertDialog.getLatestAlertDialog().texto(R.id.informacoes))

        // Continuing with no ticket chosen starts nothing.
        tela.clicar(R.id.btnContinuar)
        assertNull(shadowOf(tela).nextStartedActivity)
        tipo(0).clicar(R.id.btnAdd)
        tela.clicar(R.id.btnContinuar)
        val termos = ShadowAlertDialog.getLatestAlertDialog()
        termos.findViewById<View>(R.id.btnContinuar).performClick()
        // Pressing continue in the terms dialog without ticking the checkbox only shows the
        // accept-the-terms toast.
        assertEquals(tela.getString(R.string.evento_escolha_termos_aceitar), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(tela).nextStartedActivity)
        termos.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        termos.findViewById<View>(R.id.btnContinuar).performClick()
        // Only the first type carries a quantity, one, into AddUtilizadorActivity's evento extra;
        // the other three stay at zero.
        val evento = seguinte<AddUtilizadorActivity>(tela).intent.getSerializableExtra("evento") as Evento
        assertEquals(listOf(1, 0, 0, 0), evento.tiposIngresso!!.map { it.quantidadeComprar })
    }
}
