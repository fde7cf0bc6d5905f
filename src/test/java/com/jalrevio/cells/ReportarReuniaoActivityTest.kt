/*
 * Exercises the meeting report screen for cell 1 with a leader signed in. It covers the five tabs,
 * saving a new or edited report, each validation refusal, the members and visitors tabs, a search
 * answer that arrives late, and recreating the screen. Tab fields are reached through the
 * fragments' companion bindings, imported as info and avaliacao. abre launches the activity and
 * waits until all five fragment views exist and the attendance list has five rows, so fields are
 * set only once everything is built. Saved results are checked in the stub server's store rather
 * than on screen.
 */
package com.jalrevio.cells

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalrevio.cells.ReportarReuniaoAvaliacaoFragment.Companion.binding as avaliacao
import com.jalrevio.cells.ReportarReuniaoInformacoesFragment.Companion.binding as info
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.shownDialog
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The report with its five tabs: saving, the refusals, attendance, members and visitors. */
@RunWith(RobolectricTestRunner::class)
class ReportarReuniaoActivityTest {

    @Before
    fun server() {
        freshChurch()
        signIn(LIDER)
    }

    private lateinit var activity: ReportarReuniaoActivity
    /**
     * Looked up on every access because each launch replaces activity.
     */
    private val presenca get() = activity.findViewById<RecyclerView>(R.id.recyclerPresenca)

    /** The report of cell 1 with its five tabs and the attendance list loaded. */
    private fun abre(reuniao: ReuniaoCelula? = null) {
        // The meeting extra is present only when editing; listOfNotNull drops it for a new report,
        // so the spread passes one or two pairs.
        activity = launch(*listOfNotNull("celulaReportarReuniao" to celula(1), reuniao?.let { "reportarReuniao" to it }).toTypedArray())
        waitUntil { activity.supportFragmentManager.fragments.count { it.view != null } == 5 && presenca.adapter?.itemCount == 5 }
    }

    private fun envia() = activity.tela.findViewById<View>(R.id.btnReportarReuniao).click()

    /**
     * Returns a lookup from field name to the stored JSON text, so strings keep their quotes and
     * arrays print as JSON.
     */
    private fun reuniaoGuardada(id: Int) = ChurchServer.store.find("celulaReunioes", id)!!.let { r -> { f: String -> r.get(f).toString() } }

    @Test
    fun aNewReportIsSavedWithItsAttendance() {
        abre()
        val abas = activity.findViewById<TabLayout>(R.id.tabLayoutReportarReuniao)
        assertEquals(listOf("Informações", "Presença", "Participantes", "Visitantes", "Avaliação"), (0 until 5).map { abas.getTabAt(it)!!.text })
        assertEquals(listOf("João Batista", "Rafael Costa", "Beatriz Almeida", "Lucas Ferreira", "Paula Mendes"), presenca.rows(R.id.txtNome))
        info.dataReuniao.setText("03/04/2024")
        info.horaInicioReuniao.setText("19:30")
        info.horaFimReuniao.setText("21:00")
        info.reuniaoTemaLivre.isChecked = true
        info.campoAssuntoTemaLivre.setText("Louvor e oração")
        // One row holder marks the leader, then is recycled for Paula: it starts unticked and its tap marks Paula alone.
        @Suppress("UNCHECKED_CAST") val linhas = presenca.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creating and binding a holder by hand lets the test rebind the same view to another
        // position, which the list would otherwise do only while scrolling.
        val linha = linhas.createViewHolder(presenca, 0).also { linhas.bindViewHolder(it, 0) }
        linha.itemView.performClick()
        linhas.bindViewHolder(linha, 4)
        // After rebinding to position 4, the tick from position 0 must not carry over.
        assertFalse(linha.itemView.findViewById<CheckBox>(R.id.estevePresente).isChecked)
        linha.itemView.performClick()
        avaliacao.houveOfertaSim.isChecked = true
        // Typed with a dot, but stored as "35,50", as the assertion below shows.
        avaliacao.avaliacaoValor.setText("35.50")
        envia()
        waitUntil { activity.isFinishing }

        // The fixtures hold five meetings, so the new report gets id 6. Its presences list only
        // the leader and the one member ticked, each keyed by role.
        val nova = reuniaoGuardada(6)
        // The date is stored at midnight UTC. The start time is stored on the epoch date, so only
        // the clock part carries meaning.
        assertEquals(listOf("\"2024-04-03T00:00:00Z\"", "\"1970-01-01T19:30:00Z\"", "\"Louvor e oração\"", "\"35,50\"", """[{"lider":20},{"participante":101}]"""),
            listOf("data", "horarioInicio", "descricaoTemaLivre", "oferta", "presencas").map(nova))
    }

    @Test
    fun anEditStartsFromTheMeetingAndSavesOnIt() {
        abre(reuniao(1))
        // Editing loads meeting 1 into the tabs, and the stored "50,00" offer is shown with a dot.
        assertEquals(listOf("06/03/2024", "O Fruto do Espírito", "50.00"), listOf(info.dataReuniao, info.estudo, avaliacao.avaliacaoValor).map { it.text.toString() })
        // Only rows whose checkbox is ticked count as present; four of the five are ticked for
        // meeting 1.
        val presentes = (0 until 5).map { presenca.row(it) }.filter { it.findViewById<CheckBox>(R.id.estevePresente).isChecked }
        assertEquals(listOf("João Batista", "Rafael Costa", "Beatriz Almeida", "Paula Mendes"), presentes.map { it.text(R.id.txtNome).trim() })
        assertEquals("Salvar", activity.tela.text(R.id.btnReportarReuniao))

        info.local.setText("Casa do Lucas")
        envia()
        waitUntil { activity.isFinishing }
        // The count stays at five, so an edit updates meeting 1 in place instead of adding a
        // meeting.
        assertEquals(5, ChurchServer.store.count("celulaReunioes"))
        // Only the place changed, so the study, the offer and the visitors keep their stored
        // values.
        assertEquals(listOf("\"Casa do Lucas\"", "1", "\"50,00\"", "[11]"), listOf("descricao", "estudoId", "oferta", "visitantes").map(reuniaoGuardada(1)))
        assertEquals(4, ChurchServer.store.find("celulaReunioes", 1)!!.getAsJsonArray("presencas").size())
    }

    @Test
    fun eachRefusalShowsItsMessage() {
        abre()
        // Some refusals come as toasts and others as dialogs. alerta dismisses each dialog before
        // reading it, so the next refusal's dialog is the one found.
        val toast = { ShadowToast.getTextOfLatestToast() }
        val alerta = { shownDialog()!!.run { dismiss(); text(R.id.description_textview) } }

        // The refusals are reached in order, each step fixing the one before. The order is date,
        // time order, study, free theme subject, offer value, and finally the reason when no
        // meeting was held.
        envia()
        assertEquals("Preencha a data da reunião.", toast())
        info.dataReuniao.setText("03/04/2024")
        info.horaInicioReuniao.setText("21:00")
        info.horaFimReuniao.setText("19:30")
        envia()
        assertEquals("Preencha o início e o término da reunião; o término vem depois do início.", alerta())
        info.horaFimReuniao.setText("22:00")
        envia()
        assertEquals("Escolha o estudo da reunião.", alerta())
        info.reuniaoTemaLivre.isChecked = true
        envia()
        assertEquals("Preencha o assunto do tema livre.", alerta())
        info.campoAssuntoTemaLivre.setText("Louvor")
        avaliacao.houveOfertaSim.isChecked = true
        envia()
        assertEquals("Preencha o valor da oferta.", toast())
        // Marking the meeting as not held brings in its own required field, the reason.
        info.houveReuniaoNao.isChecked = true
        envia()
        assertEquals("Conte por que a reunião não aconteceu.", toast())
        // No refusal saved anything, so there are still five meetings.
        assertEquals(5, ChurchServer.store.count("celulaReunioes"))
    }

    /** The tab's view, once the report is open. */
    private fun aba(tipo: Class<out Fragment>): View {
        abre()
        // single fails when no fragment, or more than one, matches the type.
        return activity.supportFragmentManager.fragments.single { tipo.isInstance(it) }.requireView()
    }

    /**
     * The members and visitors tabs use the same list id, so one accessor serves both.
     */
    private val View.lista get() = findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados)

    private fun View.busca(texto: String) = findViewById<SearchView>(R.id.searchVisitantes).setQuery(texto, false)

    private fun participa(usuario: Int) =
        ChurchServer.store.count("celulaParticipantes") { it.get("usuarioId").asInt == usuario && it.get("flagAtivo").asBoolean } == 1

    @Test
    fun aLeaderAddsAMemberFoundBySearchAndEndsAnotherOnesParticipation() {
        val tela = aba(ReportarReuniaoParticipantesFragment::class.java)
        waitUntil { tela.lista.adapter?.itemCount == 5 }
        assertEquals(listOf("João Batista", "Rafael Costa", "Beatriz Almeida", "Lucas Ferreira", "Paula Mendes"), tela.lista.rows(R.id.txtNome))
        // The first row has no remove control, while row 2 does, as used below.
        assertFalse(tela.lista.row(0).shown(R.id.containerExcluirVisitante))

        // Search results replace the list. Adding a result returns to the member list, now six
        // rows long.
        tela.busca("Tia")
        waitUntil { tela.lista.rows(R.id.txtNome) == listOf("Tiago") }
        assertFalse(tela.lista.row(0).shown(R.id.containerExcluirVisitante))
        tela.lista.row(0).findViewById<View>(R.id.containerAdicionarVisitante).click()
        waitUntil { tela.lista.adapter?.itemCount == 6 }
        assertEquals(true to "Participante adicionado.", participa(26) to ShadowToast.getTextOfLatestToast())

        tela.lista.row(2).findViewById<View>(R.id.containerExcluirVisitante).click()
        // Ending a participation asks first, and the white button confirms. Then the row leaves
        // the list and the store's active flag turns false.
        assertEquals("Encerrar a participação de Beatriz?", shownDialog()!!.text(R.id.dialogTitle))
        shownDialog()!!.findViewById<View>(R.id.whiteButton).click()
        waitUntil { "Beatriz Almeida" !in tela.lista.rows(R.id.txtNome) }
        assertEquals(false to "Participação encerrada.", participa(23) to ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun visitorsAreFoundOrRegistered() {
        val tela = aba(ReportarReuniaoVisitantesFragment::class.java)
        // A visitor found by search is added, and the list then shows the added visitors by full
        // name.
        tela.busca("Carlos")
        waitUntil { tela.lista.rows(R.id.txtNome) == listOf("Carlos") }
        tela.lista.row(0).findViewById<View>(R.id.containerAdicionarVisitante).click()
        assertEquals(listOf("Carlos Pereira"), tela.lista.rows(R.id.txtNome))

        tela.busca("Fernanda")
        // When nothing matches, the add button appears and opens a registration dialog with name,
        // email and phone.
        waitUntil { tela.shown(R.id.bttadd) }
        fun registra(nome: String, email: String) {
            tela.findViewById<View>(R.id.bttadd).click()
            val dialogo = shownDialog()!!
            listOf(R.id.nome to nome, R.id.email to email, R.id.contato to "+55 11 96666-0000")
                .forEach { (id, valor) -> dialogo.findViewById<EditText>(id).setText(valor) }
            dialogo.findViewById<View>(R.id.btnAdicionar).click()
        }
        registra("Paula Mendes", "paula.mendes@exemplo.com.br")
        // A duplicate email is refused and nothing is added, so the empty label stays visible.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Este e-mail já está cadastrado nesta igreja." }
        assertTrue(tela.shown(R.id.txtNaoHaVisitantesAdicionados))
        registra("Fernanda Lima", "fernanda.lima@exemplo.com.br")
        waitUntil { tela.lista.adapter?.itemCount == 2 }
        val fernanda = ChurchServer.store.first("usuarios") { it.get("email").asString == "fernanda.lima@exemplo.com.br" }!!
        assertEquals("\"+55 11 96666-0000\"", fernanda.get("telefone").toString())
        // listaDeIDs holds the added visitors' ids in order: the found one first, then the newly
        // registered user.
        assertEquals(listOf(11, fernanda.get("id").asInt), ReportarReuniaoVisitantesFragment.listaDeIDs)
    }

    @Test
    fun aVisitorSearchCutBackToTwoLettersKeepsTheAddedListWhenItsResultComesLate() {
        val tela = aba(ReportarReuniaoVisitantesFragment::class.java)
        // The three-letter query starts a search. After cutting back to two letters, that search's
        // late answer must not replace the added list, which stays empty.
        tela.busca("Tia")
        tela.busca("Ti")
        // Idles the main looper repeatedly with real sleeps so background answers have time to
        // arrive and post; 50 rounds of 20 ms is about one second.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(0, tela.lista.adapter!!.itemCount)
    }

    @Test
    fun theReportOpensAgainWhenTheScreenIsRecreated() {
        // Built through a controller so the same screen can be recreated, as a configuration
        // change would do.
        val tela = Robolectric.buildActivity(ReportarReuniaoActivity::class.java, Intent(app, ReportarReuniaoActivity::class.java).putExtra("celulaReportarReuniao", celula(1))).setup()
        activity = tela.get()
        waitUntil { activity.supportFragmentManager.fragments.count { it.view != null } == 5 }
        // After recreate, the tabs and the attendance list must rebuild from the same intent.
        activity = tela.recreate().get()
        waitUntil { activity.supportFragmentManager.fragments.count { it.view != null } == 5 && presenca.adapter?.itemCount == 5 }
    }
}
