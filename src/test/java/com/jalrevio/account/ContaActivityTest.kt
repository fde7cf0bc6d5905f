/*
 * Robolectric tests of ContaActivity against the stub server, each starting from fresh seed data
 * with a member signed in. The helpers click views and then drain the main looper, use waitUntil
 * for asynchronous loads, take the latest shown dialog as the form just opened, and read the
 * stored records through ChurchServer.store to check what was saved.
 */
package com.jalrevio.account

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ContaActivityTest {
    private lateinit var conta: ContaActivity

    @Before
    fun setUp() {
        // The seed is reset first, so the sign-in finds the seeded account and every test starts
        // from the same records.
        freshServer()
        signIn()
    }

    private fun launch() {
        // setup takes the activity through create, start and resume, so its loads start here.
        conta = Robolectric.buildActivity(ContaActivity::class.java).setup().get()
    }

    private fun text(id: Int) = conta.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        conta.findViewById<View>(id).performClick()
        // Runs the work the click posted to the main thread before the test goes on.
        ShadowLooper.idleMainLooper()
    }

    /** The texts of the list's rows, once it holds n. */
    private fun rows(id: Int, n: Int): List<String> {
        val list = conta.findViewById<RecyclerView>(id)
        // Both counts are awaited because the adapter may hold the rows before layout has created
        // their views, and getChildAt only sees laid-out children.
        waitUntil { list.adapter?.itemCount == n && list.childCount == n }
        return (0 until n).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    /** The form the add button or a row opens. */
    private fun form(open: () -> Unit): AlertDialog {
        open()
        ShadowLooper.idleMainLooper()
        // The last dialog shown is taken as the form, so open must show exactly one.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id)!!.setText(text) }

    private fun AlertDialog.field(id: Int) = findViewById<EditText>(id)!!.text.toString()

    private fun AlertDialog.save() {
        // Validation may keep the dialog open, as the tests below check with isShowing.
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Opens the field's list of options, once it has some, and picks the one labelled label. */
    private fun AlertDialog.pick(id: Int, label: String) {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        // Keeps clicking until a new options dialog replaces the previous latest one, since the
        // options arrive asynchronously; the identity check tells the new dialog from the old one.
        waitUntil { findViewById<View>(id)!!.performClick(); ShadowAlertDialog.getLatestAlertDialog() !== before }
        val options = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        options.clickOnItem(options.items.indexOf(label))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun showsTheFreshMemberRecordAndSavesTheProfile() {
        // A stale local copy: the asserts below hold only if the screen shows the record fetched
        // from the server.
        Prefs.usuario = Prefs.usuario!!.copy(sobrenome = "Antiga", telefone = "0")
        launch()
        waitUntil { text(R.id.nome) == "Maria Souza" }
        // Dates are shown as dd/MM/yyyy.
        assertEquals(listOf(MARIA, "+55 11 98765-4321", "14/03/1988"), listOf(R.id.email, R.id.telefone, R.id.nascimento).map(::text))

        mapOf(R.id.telefone to "+55 11 90000-1111", R.id.nascimento to "15/03/1988", R.id.cpf to "123.456.789-09")
            .forEach { (id, text) -> conta.findViewById<EditText>(id).setText(text) }
        click(R.id.btnSalvarPerfil)
        waitUntil { Prefs.usuario!!.telefone == "+55 11 90000-1111" }
        val record = ChurchServer.store.find("usuarios", 10)!!
        // The birth date is stored as yyyy-MM-dd: typed 15/03/1988, it is saved as 1988-03-15.
        assertEquals(listOf("1988-03-15", "123.456.789-09"), listOf("dataNascimento", "cpf").map { record.get(it).asString })

    }

    @Test
    fun addressesAreListedAddedAndEdited() {
        launch()
        // One seeded address, shown as street, city, state and postal code; the number, district
        // and category are not part of the line.
        assertEquals(listOf("Rua das Flores, São Paulo, SP, 01415-000"), rows(R.id.enderecos, 1))

        val novo = form { click(R.id.btnAdicionarEndereco) }
        novo.type(R.id.logradouro to "Avenida Paulista", R.id.numero to "1000", R.id.bairro to "Bela Vista",
            R.id.cidade to "São Paulo", R.id.codigoPostal to "01310-100", R.id.categoria to "Trabalho")
        novo.save() // no country or state yet: the form stays open
        assertTrue(novo.isShowing)
        novo.pick(R.id.pais, "Brasil")
        novo.pick(R.id.estado, "SP")
        novo.save()
        // The new address is appended after the seeded one.
        assertEquals("Avenida Paulista, São Paulo, SP, 01310-100", rows(R.id.enderecos, 2)[1])

        val edicao = form { conta.findViewById<RecyclerView>(R.id.enderecos).getChildAt(0).performClick() }
        // The edit form is filled from the address of the row that was clicked.
        assertEquals(listOf("120", "Brasil", "SP", "Residencial"), listOf(R.id.numero, R.id.pais, R.id.estado, R.id.categoria).map { edicao.field(it) })
        edicao.pick(R.id.estado, "RJ")
        edicao.type(R.id.cidade to "Rio de Janeiro")
        edicao.save()
        // Awaited, since the list refreshes after the save returns.
        waitUntil { rows(R.id.enderecos, 2)[0] == "Rua das Flores, Rio de Janeiro, RJ, 01415-000" }
    }

    @Test
    fun childrenAreListedAddedAndEdited() {
        launch()
        assertEquals(listOf("Pedro"), rows(R.id.filhos, 1))

        val novo = form { click(R.id.btnAdicionarFilho) }
        novo.type(R.id.sobrenome to "Souza", R.id.nascimento to "05/04/2019")
        novo.save() // no name: the form stays open
        novo.type(R.id.nome to "Lucas", R.id.nascimento to "2019-04-05")
        novo.save() // a date not typed as dd/mm/aaaa: the form stays open
        assertTrue(novo.isShowing)
        novo.type(R.id.nascimento to "05/04/2019")
        novo.pick(R.id.sexo, "M")
        novo.save()
        // The new child is listed after the seeded one.
        assertEquals(listOf("Pedro", "Lucas"), rows(R.id.filhos, 2))
        val lucas = ChurchServer.store.first("filhos") { it.get("nome").asString == "Lucas" }!!
        // Sex and date reach the server; the date typed as 05/04/2019 is stored as 2019-04-05.
        assertEquals(listOf("Souza", "M", "2019-04-05"), listOf("sobrenome", "sexo", "dataNascimento").map { lucas.get(it).asString })

        val edicao = form { conta.findViewById<RecyclerView>(R.id.filhos).getChildAt(0).performClick() }
        assertEquals(listOf("Souza", "M", "02/08/2016"), listOf(R.id.sobrenome, R.id.sexo, R.id.nascimento).map { edicao.field(it) })
        edicao.type(R.id.nome to "Pedro Henrique")
        edicao.save()
        waitUntil { rows(R.id.filhos, 2)[0] == "Pedro Henrique" }
        // Editing only the name leaves the stored date intact: still 2016-08-02, shown in the form
        // as 02/08/2016.
        assertEquals("2016-08-02", ChurchServer.store.find("filhos", 1)!!.get("dataNascimento").asString)
    }

    @Test
    fun showsTheMembersDocuments() {
        launch()
        // Each document is on its own line, as type, colon and number.
        waitUntil { text(R.id.documentos) == "RG: 12.345.678-9\nCPF: 123.456.789-09" }
    }

    @Test
    fun logOutForgetsTheSessionAndCloses() {
        launch()
        click(R.id.btnSair)
        assertTrue(conta.isFinishing)
        // The elvis chain gives null only when the token, the account and the member record are
        // all cleared.
        assertNull(Prefs.token ?: Prefs.user ?: Prefs.usuario)
    }
}
