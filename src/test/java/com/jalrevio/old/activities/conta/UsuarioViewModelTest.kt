/*
 * Exercises UsuarioViewModel end to end, using a real Retrofit API aimed at the build's domain URL
 * and answered by the stub server, an in-memory Room CardDatabase, and Prefs as the shared session
 * store. Most tests call signIn first, because later calls depend on the token and user that login
 * writes to Prefs. Results arrive through callbacks, LiveData or one-shot flows. reply turns a
 * callback into a return value by waiting until it fires. The flow cases start collecting with
 * first() before the action is triggered, so the emission is not missed.
 */
package com.jalrevio.old.activities.conta

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.jalrevio.app.AppModule
import com.jalrevio.network.models.Retrofit
import com.jalrevio.old.activities.conta.UsuarioViewModel.RequestDocumentosResponse.OnGetDocumentosUserSucess
import com.jalrevio.old.activities.conta.UsuarioViewModel.RequestLoginResponse
import com.jalrevio.old.activities.eventos.atualiza_dados.usecase.GetStatesUseCase
import com.jalrevio.old.api.API
import com.jalrevio.old.commom_prefs.Cliente
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.pagamento.CardDatabase
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import java.util.Date
import java.util.GregorianCalendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsuarioViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val info = AppModule.provideBuildConfigInfo(app)
    private val api = Retrofit.getRetrofit(info.domainUrl).create(API::class.java)
    /**
     * allowMainThreadQueries lets the logout test query the table directly on the test thread; the
     * database is closed after each test.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, CardDatabase::class.java).allowMainThreadQueries().build()
    /**
     * The repository and the states use case share one api instance.
     */
    private val vm = UsuarioViewModel(UsuarioRepository(app, api, db, info), GetStatesUseCase(api))
    private val email = "maria.souza@exemplo.com.br"

    @Before
    fun setUp() {
        freshServer()
        // The selected church is taken from the build config info, so requests and the later
        // church-id check in the profile test use the same id.
        Prefs.idIgrejaSelecionada = info.id
    }

    @After
    fun tearDown() = db.close()

    /** Calls the member with a callback and waits for the value it is called back with. */
    private fun <T> reply(call: ((T) -> Unit) -> Unit): T {
        // result stays null until the callback runs, so the callback must deliver a non-null value
        // or the wait never ends.
        var result: T? = null
        call { result = it }
        waitUntil { result != null }
        return result!!
    }

    private fun login(email: String, senha: String): RequestLoginResponse = reply { back ->
        vm.viewModelScope.launch { back(vm.loginTriggers.first()) }
        // login is called only after the collector is launched; first() then takes the single
        // login event and stops collecting.
        vm.login(email, senha)
    }

    private fun signIn() = assertTrue(login(email, "fe2024") is RequestLoginResponse.OnLoginSucess)

    private fun endereco(): EnderecoUsuario {
        // Clearing endereco before fetching lets the wait tell the new value apart from one left
        // by an earlier call.
        vm.endereco = null
        vm.getEndereco()
        waitUntil { vm.endereco != null }
        return vm.endereco!!
    }

    @Test
    fun loginChecksThePasswordAndStoresTheSession() {
        // A wrong password gives the error-with-link response and stores no token.
        val wrong = login(email, "errada")
        assertEquals(RequestLoginResponse.OnRequestLoginErrorWithLink("E-mail ou senha inválidos"), wrong)
        assertNull(Prefs.token)
        // An email with no user record gives OnNoUsuarioFound instead of the password error.
        assertTrue(login("novo.membro@exemplo.com.br", "novo2024") is RequestLoginResponse.OnNoUsuarioFound)
        assertNull(Prefs.token)

        val ok = login(email, "fe2024")
        // The success event carries the same Usuario that was saved to Prefs, so this equality
        // also shows it was persisted.
        assertEquals(RequestLoginResponse.OnLoginSucess(Prefs.usuario!!), ok)
        assertEquals(10, Prefs.usuario!!.id)
        assertEquals(email, Prefs.user!!.email)
        assertFalse(Prefs.token.isNullOrBlank() || Prefs.refreshToken.isNullOrBlank())
    }

    @Test
    fun refreshTokenCallsBackOnTheMainThreadInEveryCase() {
        signIn()
        val token = Prefs.token
        // Pairs the result with whether the callback ran on the main looper, so each case below
        // checks both at once.
        val onMain = { ok: Boolean -> Pair(ok, Looper.getMainLooper().isCurrentThread) }
        assertEquals(Pair(true, true), reply<Pair<Boolean, Boolean>> { back -> vm.refreshToken { back(onMain(it)) } })
        assertTrue(Prefs.token != token && vm.hasValidToken.value == true)

        // An unknown refresh token makes the refresh fail and sets hasValidToken to false.
        Prefs.refreshToken = "expirado"
        assertEquals(Pair(false, true), reply<Pair<Boolean, Boolean>> { back -> vm.refreshToken { back(onMain(it)) } })
        assertEquals(false, vm.hasValidToken.value)
        Prefs.refreshToken = null
        // With no refresh token at all, the callback still runs and gets false.
        assertFalse(reply { back -> vm.refreshToken(back) })
    }

    @Test
    fun prefsKeepsAnObject() {
        // Round-trips an object with a nested Cliente, a Date and null fields through Prefs;
        // equality requires every field to survive.
        val usuario = Usuario(nome = "Maria", email = email, dataNascimento = Date(1_000_000_000_000),
            id = 10, igreja = Cliente(340, "Igreja Central", "Rua A, 1", null, null, "-23.5", "-46.6"))
        Prefs.usuario = usuario
        assertEquals(usuario, Prefs.usuario)
    }

    @Test
    fun getUsuarioFetchesTheMemberRecord() {
        signIn()
        // Prefs.usuario is cleared first, so the wait ends only when getUsuario writes a fresh
        // record.
        Prefs.usuario = null
        vm.getUsuario()
        waitUntil { Prefs.usuario != null }
        assertEquals("Souza", Prefs.usuario!!.sobrenome)
    }

    @Test
    fun visitorsAreFoundByEmailAndByName() {
        signIn()
        assertEquals(11, reply<Usuario> { vm.getVisitante("Carlos.Pereira@exemplo.com.br", it) }.id)
        assertEquals(listOf(12), reply<List<Usuario>> { vm.getVisitantes("conceicao", it) }.map { it.id })
        // A name search also matches surnames, so the signed-in member 10 is found by their own
        // surname.
        assertEquals(listOf(10), reply<List<Usuario>> { vm.getVisitantes("Souza", it) }.map { it.id })
    }

    @Test
    fun countriesAndStates() {
        assertEquals(listOf(1, 2), reply<List<ObjetoSpinnerPais>> { vm.getPais(it) }.map { it.id })
        signIn()
        vm.getStates("brasil")
        // getStates reports through LiveData, so the test waits for loading to turn false rather
        // than for states to change.
        waitUntil { vm.loading.value == false }
        assertEquals(listOf(3, 2, 1), vm.states.value!!.map { it.id })
        vm.getStates("atlantida")
        waitUntil { vm.loading.value == false }
        // An unknown country leaves states null, not an empty list.
        assertNull(vm.states.value)
    }

    @Test
    fun childrenAreAddedAndEdited() {
        signIn()
        // Calendar months are zero-based, so month 3 here is April; the stored value uses
        // year-month-day form.
        val nascimento = GregorianCalendar(2019, 3, 5).time
        assertTrue(reply { vm.cadastrarCrianca("Lucas", "Souza", "M", "Alergia a amendoim", nascimento, it) })
        val lucas = ChurchServer.store.first("filhos") { it.get("nome").asString == "Lucas" }!!
        assertEquals("2019-04-05", lucas.get("dataNascimento").asString)
        // Ids are passed as strings, and an id with no matching child makes the call report false.
        assertTrue(reply { vm.alterarCrianca("1", "Pedro", "Souza Lima", "M", "", null, it) })
        assertEquals("Souza Lima", ChurchServer.store.find("filhos", 1)!!.get("sobrenome").asString)
        assertFalse(reply { vm.alterarCrianca("99", "Pedro", "Souza", "M", "", null, it) })
    }

    @Test
    fun addressIsReadAddedAndUpdated() {
        signIn()
        assertEquals(Pair("Rua das Flores", 1), endereco().let { Pair(it.logradouro, it.pais?.id) })
        assertTrue(reply { vm.atualizarEndereco("1", "Rua das Flores", "Apto 41", "São Paulo", "SP", 1,
            "01415-000", "Residencial", "Jardim Paulista", "120", it) })
        assertEquals("Apto 41", endereco().complemento)
        // After a second address is added, getEndereco returns the new one.
        assertTrue(reply { vm.cadastrarEndereco("Avenida Paulista", "", "São Paulo", "SP", 1,
            "01310-100", "Trabalho", "Bela Vista", "1000", it) })
        assertEquals(Pair("Avenida Paulista", "1000"), endereco().let { Pair(it.logradouro, it.numero) })
    }

    @Test
    fun documentsOfTheMember() {
        signIn()
        // Same order as login: documentoTriggers is collected first, then the request is
        // triggered.
        val event = reply<UsuarioViewModel.RequestDocumentosResponse> { back ->
            vm.viewModelScope.launch { back(vm.documentoTriggers.first()) }
            vm.getDocumentosUser()
        }
        assertEquals(listOf(1, 2), (event as OnGetDocumentosUserSucess).documentos.map { it.id })
    }

    @Test
    fun profileUpdateStoresTheNewRecord() {
        signIn()
        assertTrue(reply { vm.updateUser(app, "+55 11 90000-1111", "1988-03-15", "123.456.789-09", it) })
        assertEquals("+55 11 90000-1111", Prefs.usuario!!.telefone)
        assertEquals(Prefs.idIgrejaSelecionada, Prefs.usuario!!.igreja?.id)
        // A birth date in day/month/year form is refused, unlike the year-month-day form accepted
        // above.
        assertFalse(reply { vm.updateUser(app, null, "15/03/1988", null, it) })
    }

    @Test
    fun logoutClearsTheSessionAndTheCards() {
        signIn()
        val sql = db.openHelper.writableDatabase
        // Inserts a row with all column defaults straight through SQL, so logout has a card to
        // delete.
        sql.execSQL("INSERT INTO cartao_usuario DEFAULT VALUES")
        vm.logout()
        // Prefs are already cleared when logout returns, but the card table empties
        // asynchronously, hence the wait on the count.
        assertTrue(listOf<Any?>(Prefs.token, Prefs.refreshToken, Prefs.user, Prefs.usuario).all { it == null })
        waitUntil { sql.query("SELECT COUNT(*) FROM cartao_usuario").run { moveToFirst(); getInt(0).also { close() } } == 0 }
    }
}
