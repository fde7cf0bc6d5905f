/*
 * Checks the repository's church calls against the stub server, which is reset before each test.
 * It covers the organisation's churches sorted by distance from a point, the full list by id with
 * no distances, one church's info, organisation and visual identity, and an event of the church
 * selected in Prefs. Each call is a suspend function run inside runBlocking. status turns a
 * failing call into its HTTP code so that refusals can be asserted.
 */
package com.jalrevio.welcome

import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class ListaIgrejaRepositoryTest {
    /**
     * Built on first access in a test body, which comes after freshServer has run.
     */
    private val repository by lazy { listaIgrejaRepository() }

    @Before
    fun server() = freshServer()

    /**
     * A call that succeeds leaves null, and casting null to HttpException throws, so an unexpected
     * success fails the test; any other exception fails it too.
     */
    private fun status(call: suspend () -> Any) = runBlocking { (runCatching { call() }.exceptionOrNull() as HttpException).code() }

    @Test
    fun churchListsOfTheOrganisationAndOfTheApp() = runBlocking {
        val near = repository.getOrganizations(slug, -23.96, -46.33).clientes!!
        assertEquals(listOf(342, 340, 341), near.map { it.id })
        assertEquals(listOf("0.4 km", "55.4 km", "138.9 km"), near.map { it.localizacaoText })
        assertEquals(55.4, near[1].distanciaKmCalculada!!, 0.0)

        val all = repository.getUniqueApps(slug).clientes!!
        assertEquals(listOf(340, 341, 342, 343), all.map { it.id })
        assertFalse(all.any { it.distanciaKmCalculada != null || it.localizacaoText != null })
        assertEquals(404, status { repository.getOrganizations("outra") })
    }

    @Test
    fun aChurchsInformationOrganisationAndVisualIdentity() = runBlocking {
        assertEquals("Igreja ChurchApp Campinas", repository.getInfoIgreja(341).nome)
        assertEquals(1, repository.getInfoOrganizacao("341").organizacao?.id)
        assertEquals(404, status { repository.getInfoOrganizacao("343") })
        assertEquals(ChurchServer.baseUrl + "files/logo341.png", repository.getIdentidadeVisual(342).identidadeVisual?.logomarcaMenu?.url)
        assertNull(repository.getIdentidadeVisual(343).identidadeVisual)
    }

    @Test
    fun anEventOfTheChosenChurchWithItsQuestionsInOrderAndTheTicketsOneMayBuy() = runBlocking {
        Prefs.idIgrejaSelecionada = 340
        val evento = repository.getEvento(1)
        assertEquals(listOf(1, 2, 3, 4), evento.camposDinamicos!!.map { it.ordem })
        // For example, a ticket type with quantidade 5 and limitePorUsuario 2 must offer 2.
        evento.tiposIngresso!!.forEach { assertEquals(minOf(it.quantidade, it.limitePorUsuario), it.quantidadePodeComprar) }
        Prefs.idIgrejaSelecionada = 341
        assertEquals(404, status { repository.getEvento(1) })
    }
}
