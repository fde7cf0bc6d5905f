/*
 * Checks the cell detail screen, covering what it shows for each cell id and how the join button
 * answers in each case. The join button is checked for a signed-out user, for a full cell, for a
 * first request and for a repeated request. A participant gets the meetings button instead. abre
 * relaunches the activity for a given id and waits until the info layout is visible, so the view
 * it returns already holds the loaded cell. activity is kept as a field so started intents can
 * still be inspected afterwards.
 */
package com.jalrevio.cells

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.shownDialog
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetalheCelulaActivityTest {

    @Before
    fun server() = freshChurch()

    private lateinit var activity: DetalheCelulaActivity

    /** The detail of cell id, once loaded. */
    private fun abre(id: Int, participante: Boolean = false): View {
        activity = launch("idCelula" to id, "participante" to participante)
        // The data arrives after launch, so waiting on the info layout is what makes the following
        // text reads meaningful.
        waitUntil { activity.tela.shown(R.id.layoutInfo) }
        return activity.tela
    }

    @Test
    fun showsTheCellAsItsFlagsSay() {
        val esperanca = abre(1)
        val tags = esperanca.findViewById<ViewGroup>(R.id.layoutTags)
        // Tags are read child by child from the container, in the order they were added.
        assertEquals(listOf("Jovens", "Bela Vista"), (0 until tags.childCount).map { tags.getChildAt(it).text(R.id.textTag) })
        assertEquals(listOf("Célula Esperança", "Rua Treze de Maio, 500 - Bela Vista, São Paulo - SP", "João Batista", "+55 11 97777-1000"),
            listOf(R.id.titulo, R.id.endereco, R.id.nomeResponsavel, R.id.telefoneResponsavel).map { esperanca.text(it) })
        val horario = esperanca.findViewById<RecyclerView>(R.id.recyclerReuniao).row(0)
        assertEquals("Qua. 19:30", horario.text(R.id.titulo) + " " + horario.text(R.id.dataHora))

        val familia = abre(2)
        // Cell 2 hides its address card, the phone and the meetings button. Cell 3 hides the join
        // button and the address. So visibility follows each cell's own data, not one fixed
        // layout.
        assertFalse(familia.shown(R.id.cardEndereco) || familia.shown(R.id.telefoneResponsavel) || familia.shown(R.id.btnReunioes))
        val mulheres = abre(3)
        assertFalse(mulheres.shown(R.id.btnParticipar) || mulheres.shown(R.id.cardEndereco))
    }

    @Test
    fun joiningAsksToLogInRefusesAFullCellAndSendsTheRequest() {
        abre(1).findViewById<View>(R.id.btnParticipar).click()
        // Signed out, tapping join only shows a login prompt dialog.
        assertEquals("Entre na sua conta para pedir para participar.", shownDialog()!!.text(R.id.description_textview))

        signIn(SEM_CELULA)
        abre(2).findViewById<View>(R.id.btnParticipar).click()
        assertEquals("Esta célula já atingiu o limite de participantes.", shownDialog()!!.text(R.id.dialogMessage))

        // Each call reopens cell 1, taps join, confirms, and waits until the resulting alert
        // dialog carries a message, then returns that message. Calling it twice shows that the
        // second request gets a different answer.
        val pede = {
            abre(1).findViewById<View>(R.id.btnParticipar).click()
            shownDialog()!!.findViewById<View>(R.id.btnConfirmar).click()
            waitUntil { (shownDialog() as? AlertDialog)?.let { shadowOf(it).message } != null }
            shadowOf(shownDialog() as AlertDialog).message.toString()
        }
        assertEquals("Solicitação enviada! O líder entrará em contato.", pede())
        // Exactly one request row for user 10 must exist after the first confirmation.
        assertEquals(1, ChurchServer.store.count("celulaSolicitacoes") { it.get("usuarioId").asInt == 10 })
        assertEquals("Você já pediu para participar desta célula. Aguarde o contato do líder.", pede())
    }

    @Test
    fun aParticipantGetsTheMeetingsButton() {
        signIn(MEMBRO)
        val tela = abre(1, participante = true)
        assertFalse(tela.shown(R.id.btnParticipar))
        tela.findViewById<View>(R.id.btnReunioes).click()
        // The meetings button passes the whole cell as a serializable extra, checked here through
        // its id.
        assertEquals(1, (shadowOf(activity).nextStartedActivity.getSerializableExtra("celula") as Celula).id)
    }
}
