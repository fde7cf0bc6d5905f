/*
 * Runs LouvoresActivity against the reset server with church 340 and checks what its song list
 * shows. The tests cover row contents, search, ordering, the theme filter dialog and what tapping
 * a song opens. Each test starts from the full list in title order. Every check of the list goes
 * through mostra, which waits until both the adapter's list and the first drawn row match.
 */
package com.jalrevio.old.activities.louvor

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.R
import com.jalrevio.old.utils.PdfViewerActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LouvoresActivityTest {
    /**
     * Base url of the song files: the server_domain_url resource followed by files/.
     */
    private val files = RuntimeEnvironment.getApplication().getString(R.string.server_domain_url) + "files/"
    /**
     * All seeded songs in the default title order.
     */
    private val todos = listOf("Aurora de Graça", "Canção da Vitória", "Eterno Amor", "Mãos Erguidas", "Noite Santa", "Rio de Paz")
    private lateinit var activity: LouvoresActivity
    private val lista get() = activity.findViewById<RecyclerView>(R.id.listaLouvores)
    /**
     * Titles as the adapter currently holds them, which can change before the rows on screen are
     * redrawn.
     */
    private val titulos get() = (lista.adapter as LouvorAdapter).currentList.map { it.titulo }

    @Before
    fun abre() {
        freshServer()
        Prefs.idIgrejaSelecionada = 340
        activity = Robolectric.buildActivity(LouvoresActivity::class.java).setup().get()
        mostra(todos)
    }

    /** Waits for the list to show these titles, in order. */
    private fun mostra(esperado: List<String>) {
        // A timed-out wait is swallowed so the assertion below reports the real titles. The wait
        // also requires row 0 to show the first title, since the submitted list can change before
        // its rows are rebound.
        runCatching { waitUntil(5000) { titulos == esperado && lista.getChildAt(0)?.texto(R.id.titulo) == esperado[0] } }
        assertEquals(esperado, titulos)
    }

    private fun busca(texto: String, vararg esperado: String) {
        // Setting the text alone triggers the search; no button is pressed.
        activity.findViewById<EditText>(R.id.busca).setText(texto)
        mostra(esperado.toList())
    }

    private fun clica(id: Int) = activity.findViewById<View>(id).performClick()
    private fun View.texto(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * One flag per id, true when that view is visible.
     */
    private fun View.visiveis(vararg ids: Int) = ids.map { findViewById<View>(it).visibility == View.VISIBLE }
    private fun ViewGroup.filhos() = (0 until childCount).map { getChildAt(it) }

    private fun toca(titulo: String) {
        // Searching the exact title leaves that song as the only row, so row 0 is the one tapped.
        busca(titulo, titulo)
        lista.getChildAt(0).performClick()
    }

    @Test
    fun rowsShowCodeTitleAuthorTagsAndIcons() {
        val aurora = lista.getChildAt(0)
        assertEquals(listOf("104", "Aurora de Graça", "Marcos Vieira"), listOf(R.id.louvorId, R.id.titulo, R.id.autor).map { aurora.texto(it) })
        // Each tag is its own child of conteudo, carrying its text in textTag.
        assertEquals(listOf("Adoração", "Entrega", "Lento"), aurora.findViewById<ViewGroup>(R.id.conteudo).filhos().map { it.texto(R.id.textTag) })
        assertEquals(listOf(true, true, true), aurora.visiveis(R.id.letra, R.id.partitura, R.id.cifra))
        // The second row has lyrics and chords but no sheet music, so partitura stays hidden.
        assertEquals(listOf(true, false, true), lista.getChildAt(1).visiveis(R.id.letra, R.id.partitura, R.id.cifra))
    }

    @Test
    fun searchMatchesTitleAuthorOrCodeIgnoringCase() {
        // The author match ignores case, and two songs share this author.
        busca("VIEIRA", "Aurora de Graça", "Rio de Paz")
        // 04 matches inside a song code, as in Aurora's 104, not only at its start.
        busca("04", "Aurora de Graça", "Mãos Erguidas")
        // Upper case still matches even with ç and ã in the search text.
        busca("CANÇÃO", "Canção da Vitória")
        // Clearing the search brings back the full list in title order.
        busca("", *todos.toTypedArray())
    }

    @Test
    fun ordersByCodeAndByAuthor() {
        clica(R.id.ordemCodigo)
        mostra(listOf("Rio de Paz", "Canção da Vitória", "Mãos Erguidas", "Eterno Amor", "Aurora de Graça", "Noite Santa"))
        clica(R.id.ordemAutor)
        mostra(listOf("Canção da Vitória", "Mãos Erguidas", "Eterno Amor", "Rio de Paz", "Aurora de Graça", "Noite Santa"))
    }

    @Test
    fun themeFilterNarrowsTheList() {
        clica(R.id.filtrar)
        val dialog = ShadowDialog.getLatestDialog()
        // Each group is keyed by the label of the first checkbox inside its checkBoxDynamic,
        // keeping the dialog's order.
        val grupos = dialog.findViewById<ViewGroup>(R.id.layoutCheckboxes).filhos().associateBy {
            (it.findViewById<ViewGroup>(R.id.checkBoxDynamic).getChildAt(0) as CheckBox).text.toString()
        }
        // The theme checkboxes nested under one group's checkboxesMenores.
        fun temas(grupo: String) = grupos.getValue(grupo).findViewById<ViewGroup>(R.id.checkboxesMenores).filhos().map { it as CheckBox }
        assertEquals(listOf("Adoração", "Celebração", "Natal"), grupos.keys.toList())
        assertEquals(listOf("Entrega", "Gratidão", "Santidade"), temas("Adoração").map { it.text.toString() })

        // Checks the whole Natal group, then Gratidão, index 1, in Adoração, and then applies the
        // filter, which leaves Noite Santa and Rio de Paz.
        grupos.getValue("Natal").findViewById<ViewGroup>(R.id.checkBoxDynamic).getChildAt(0).performClick()
        temas("Adoração")[1].performClick()
        dialog.findViewById<View>(R.id.botaoFiltrar).performClick()
        mostra(listOf("Noite Santa", "Rio de Paz"))
    }

    @Test
    fun lyricsShowInADialog() {
        toca("Rio de Paz")
        // A song with only lyrics shows them as the message of an alert dialog.
        val letra = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertEquals("Como um rio de paz\nteu amor me alcançou.\nObrigado, Senhor,\npor tudo o que sou.", letra)
    }

    @Test
    fun sheetMusicOpensAsPdf() {
        toca("Noite Santa")
        // A song with only sheet music opens PdfViewerActivity on its file url, with no choice
        // dialog first.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, started.component?.className)
        assertEquals(files + "partitura-noite-santa.pdf", started.getStringExtra(PdfViewerActivity.URL_ARG))
    }

    @Test
    fun aSongWithSeveralContentsOffersThem() {
        toca("Aurora de Graça")
        val escolha = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("Letra", "Partitura", "Cifra"), escolha.items.map { it.toString() })
        // Index 2 is Cifra, which opens its own PDF.
        escolha.clickOnItem(2)
        assertEquals(files + "cifra-aurora-de-graca.pdf", shadowOf(activity).nextStartedActivity.getStringExtra(PdfViewerActivity.URL_ARG))
    }
}
