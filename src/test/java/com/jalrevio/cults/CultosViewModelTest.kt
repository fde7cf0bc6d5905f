/*
 * Checks CultosViewModel against a fresh stub server. Each test sets the selected church in Prefs,
 * calls a getter that answers through a callback, and polls with waitUntil until that callback has
 * stored the answer. The view model is built lazily, so it is created on first use in a test body,
 * which runs after setUp has reset the server.
 */
package com.jalrevio.cults

import com.jalrevio.old.activities.igreja.churchApi
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CultosViewModelTest {
    private val viewModel by lazy { CultosViewModel(churchApi()) }

    @Before
    fun setUp() = freshServer()

    /**
     * Sets the church first, then blocks on waitUntil until the callback fills answer, so the
     * non-null assertion only runs after a response has arrived.
     */
    private fun aoVivo(igreja: Int): ResponseAoVivo {
        Prefs.idIgrejaSelecionada = igreja
        var answer: ResponseAoVivo? = null
        viewModel.getAoVivo { answer = it }
        waitUntil { answer != null }
        return answer!!
    }

    @Test
    fun theLiveBroadcastComesWithTheStreamedServices() {
        val answer = aoVivo(340)
        assertEquals("yt-culto-1312" to true, answer.cultoAoVivo?.let { it.id to it.live })
        assertEquals(listOf(1, 3), answer.cultos?.map { it.id })
    }

    @Test
    fun withNoneLiveTheLatestBroadcastIsShown() {
        assertEquals("vm-familia-0612" to false, aoVivo(341).cultoAoVivo?.let { it.id to it.live })
    }

    @Test
    fun servicesListEveryServiceOfTheChurch() {
        Prefs.idIgrejaSelecionada = 340
        var cultos: List<Culto>? = null
        viewModel.getCultos { cultos = it }
        waitUntil { cultos != null }
        assertEquals(listOf(1, 2, 3), cultos?.map { it.id })
        assertEquals(listOf(3, 5), cultos?.get(1)?.recorrencias?.map { it.diaSemana })
    }
}
