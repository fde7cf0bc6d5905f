/*
 * Drives the sign-up form in its two modes. Started with a VerifyEmailBundle, it checks the fields
 * locally, creates an inactive account with a member record in church 340, and shows a success
 * dialog without logging in. Started with a LoginBundle for an existing account, it adds a member
 * record in this church and logs in. Before each test freshChurch seeds the server and
 * Prefs.infoIgreja is set to church 340 in BR; fill writes every field, valid by default, and
 * presses confirm.
 */
package com.jalrevio.welcome

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.google.gson.Gson
import com.jalrevio.old.activities.conta.LoginBundle
import com.jalrevio.old.activities.conta.LoginResponse
import com.jalrevio.old.activities.conta.VerifyEmailBundle
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.commom_prefs.Usuario360
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.click
import com.jalrevio.testing.shownDialog
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.components.IntlPhoneInput
import com.jalrevio.ui.components.LoginEditText
import java.io.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest {
    private val novaPessoa = VerifyEmailBundle("nova.pessoa@exemplo.com.br", isNewUser = true)

    @Before
    fun server() {
        freshChurch()
        Prefs.infoIgreja = Gson().fromJson("""{"id": 340, "nome": "Igreja Central", "pais": "BR"}""", IgrejaInfo::class.java)
    }

    private fun launch(extra: String, bundle: Serializable): SignUpActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SignUpActivity::class.java).putExtra(extra, bundle)
        return Robolectric.buildActivity(SignUpActivity::class.java, intent).setup().get()
    }

    private fun Activity.field(id: Int) = findViewById<LoginEditText>(id)

    /**
     * confirmar follows senha unless given, so only the mismatch case sets it apart.
     */
    private fun Activity.fill(nome: String = "Joana", senha: String = "Forte#2024", confirmar: String = senha, nascimento: String = "") {
        field(R.id.nome).fieldValue = nome
        field(R.id.sobrenome).fieldValue = "Lima"
        field(R.id.senha).fieldValue = senha
        field(R.id.confirmarSenha).fieldValue = confirmar
        field(R.id.nascimento).fieldValue = nascimento
        click(R.id.btnConfirm)
    }

    /**
     * Counted before and after the refused forms to show they created no account.
     */
    private fun accounts() = ChurchServer.store.count("accounts")

    @Test
    fun theFormRefusesBadInputAndShowsTheServersRefusal() {
        val activity = launch(SignUpActivity.VERIFY_EMAIL_BUNDLE, novaPessoa)
        val before = accounts()
        // A name made of one space counts as empty.
        activity.fill(nome = " ")
        assertEquals(activity.getString(R.string.mandatory_field), activity.field(R.id.nome).fieldError)
        // Each lacks one thing: an upper-case letter, a lower-case letter, a symbol, a digit, or,
        // for Fo#24a, length, so six characters are too few.
        for (weak in listOf("forte#2024", "FORTE#2024", "Forte2024", "Forte#abc", "Fo#24a")) {
            activity.fill(senha = weak)
            assertEquals(weak, activity.getString(R.string.invalid_password), activity.field(R.id.senha).fieldError)
        }
        activity.fill(confirmar = "Forte#2025")
        assertEquals(activity.getString(R.string.equals_passwords), activity.field(R.id.confirmarSenha).fieldError)
        assertEquals(before, accounts())

        // This address already has an account, so the local checks pass and only the server
        // refuses.
        activity.field(R.id.email).fieldValue = "maria.souza@exemplo.com.br"
        activity.fill()
        waitUntil { activity.banner() != null }
        assertEquals("Este e-mail já possui uma conta.", activity.banner())
        assertEquals(before, accounts())
    }

    @Test
    fun aNewAccountIsCreatedAndToldToCheckItsEmail() {
        val activity = launch(SignUpActivity.VERIFY_EMAIL_BUNDLE, novaPessoa)
        val telefone = activity.findViewById<IntlPhoneInput>(R.id.telefone)
        (0 until telefone.childCount).map { telefone.getChildAt(it) }.filterIsInstance<EditText>().single().setText("(11) 98765-4321")
        activity.fill(nascimento = "20/05/1990")
        waitUntil { shownDialog() != null }
        assertEquals(activity.getString(R.string.successfully_registration), shownDialog()!!.text(R.id.title_textview))

        val account = ChurchServer.store.first("accounts") { it.get("email").asString == novaPessoa.email }!!
        assertEquals(false, account.get("flagAtivo").asBoolean)
        val member = ChurchServer.store.first("usuarios") { it.get("email").asString == novaPessoa.email }!!
        // The stored record has the number in international form and the date turned from
        // dd/MM/yyyy into ISO, so 20/05/1990 becomes 1990-05-20.
        assertEquals(listOf("Joana", "+55 11 987654321", "1990-05-20", "340"),
            listOf("nome", "telefone", "dataNascimento", "igrejaId").map { member.get(it).asString })
        // No session is stored for the new, still inactive account.
        assertNull(Prefs.token)
    }

    @Test
    fun anAccountGetsItsMemberRecordHereAndIsLoggedIn() {
        // A session for account 2 is issued directly, as a login would give it.
        val token = ChurchServer.tokens.issue(2)
        val bundle = LoginBundle(Usuario360(2, "novo.membro@exemplo.com.br"), LoginResponse(token.accessToken, token.refreshToken))
        val activity = launch(SignUpActivity.LOGIN_BUNDLE, bundle)
        assertEquals("novo.membro@exemplo.com.br", activity.field(R.id.email).fieldValue)
        // An empty password passes in this mode, and the impossible date 31/02/1990 still lets the
        // sign-up succeed, ending as a null dataNascimento.
        activity.fill(senha = "", nascimento = "31/02/1990")
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        assertEquals(token.accessToken, Prefs.token)
        // Prefs.user is the account and Prefs.usuario is the new member record.
        assertEquals(Pair(2, "Joana"), Pair(Prefs.user?.id, Prefs.usuario?.nome))
        val member = ChurchServer.store.find("usuarios", Prefs.usuario!!.id!!)!!
        assertEquals(Pair(2, 340), Pair(member.get("userId").asInt, member.get("igrejaId").asInt))
        assertTrue(member.get("dataNascimento").isJsonNull)
    }
}
