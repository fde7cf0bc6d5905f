/*
 * Tests OracaoActivity, the screen for one prayer request, opened by externalId against the server
 * seeded by freshPrayers. It checks what the screen shows, and how praying and commenting work
 * when Maria Souza is signed in. It also checks that a signed-out user only gets a login prompt.
 * Screen state is read through view ids, and server effects through ChurchServer.store counts
 * filtered by oracaoId.
 */
package com.jalrevio.prayer

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.click
import com.jalrevio.testing.shownDialog
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.components.LoginEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OracaoActivityTest {

    /** The request's screen as a push message or the wall opens it, once it has loaded. */
    private fun open(id: Int): OracaoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OracaoActivity::class.java).putExtra("externalId", id)
        val activity = Robolectric.buildActivity(OracaoActivity::class.java, intent).setup().get()
        // The name is filled in only once the request has loaded, so an empty name means the
        // screen is still loading.
        waitUntil { activity.text(R.id.nome).isNotEmpty() }
        return activity
    }

    /**
     * Message texts of every adapter row, in list order.
     */
    private fun OracaoActivity.comments() = findViewById<RecyclerView>(R.id.recyclerMensagens).rows().map { it.text(R.id.textoMensagem) }

    private fun OracaoActivity.send(comment: String) {
        // Sets the value that the send button reads, then taps send.
        findViewById<LoginEditText>(R.id.comentarioEnviar).fieldValue = comment
        click(R.id.btnEnviarComentario)
    }

    /**
     * How many praying or comment records the store holds for one request.
     */
    private fun praying(oracao: Int) = ChurchServer.store.count("oracaoOrando") { it.get("oracaoId").asInt == oracao }
    private fun comments(oracao: Int) = ChurchServer.store.count("oracaoMensagens") { it.get("oracaoId").asInt == oracao }

    @Test
    fun showsTheRequestWithItsImageAndCommentsNewestFirst() {
        freshPrayers(signedIn = false)
        val activity = open(1)
        assertEquals("Saúde da família", activity.text(R.id.motivoOracao))
        assertEquals("Peço oração pela recuperação da minha mãe, que passará por uma cirurgia na próxima semana.", activity.text(R.id.oracao))
        assertEquals("Maria Souza", activity.text(R.id.nome))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardImage).visibility)
        // Request 1 has one person praying in the seed, shown as 1 orando.
        assertEquals("1 orando", activity.text(R.id.numeroDeOracoes))
        // Comments are listed newest first.
        assertEquals(listOf("Deus está no controle.", "Estamos orando pela sua mãe!"), activity.comments())
    }

    @Test
    fun prayingAddsTheMemberAndCountsUp() {
        freshPrayers(signedIn = true)
        val activity = open(3)
        assertEquals("0 orando", activity.text(R.id.numeroDeOracoes))
        // Request 3 starts with nobody praying, and one tap by the signed-in member adds her.
        activity.click(R.id.curtirOracao)
        waitUntil { activity.text(R.id.numeroDeOracoes) == "1 orando" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.drawableCurtida).visibility)
        // The new record links request 3 to account 1, the Usuario360 id, not to member record 10.
        assertEquals(1, ChurchServer.store.count("oracaoOrando") { it.get("oracaoId").asInt == 3 && it.get("idUsuario").asInt == 1 })
    }

    @Test
    fun aSentCommentIsShownFirstAndAnEmptyOneIsRefused() {
        freshPrayers(signedIn = true)
        val activity = open(1)
        // An empty comment is refused, and request 1 keeps its two seeded comments.
        activity.send("")
        assertEquals(2, comments(1))

        activity.send("Amém, estamos juntos!")
        waitUntil { activity.comments().size == 3 }
        assertEquals("Amém, estamos juntos!", activity.comments().first())
        // The field is cleared once the comment has been sent.
        assertEquals("", activity.findViewById<LoginEditText>(R.id.comentarioEnviar).fieldValue)
        assertEquals("Comentário enviado!", latestToast())
        val stored = ChurchServer.store.first("oracaoMensagens") { it.get("mensagem").asString == "Amém, estamos juntos!" }!!
        // The stored comment carries the signed-in member's name.
        assertEquals("Maria Souza", stored.get("nome").asString)
    }

    @Test
    fun aSignedOutUserIsAskedToLogInToPrayOrComment() {
        freshPrayers(signedIn = false)
        val activity = open(2)
        // Signed out, tapping pray shows the login dialog instead of sending anything.
        activity.click(R.id.curtirOracao)
        assertEquals("Entre na sua conta para orar e comentar os pedidos de oração.", shownDialog()!!.text(R.id.description_textview))
        shownDialog()!!.dismiss()

        activity.send("Vou orar")
        assertEquals("Entre na sua conta para orar e comentar os pedidos de oração.", shownDialog()!!.text(R.id.description_textview))
        // The seed counts stay the same, 2 praying and 1 comment for request 2, and no toast is
        // shown.
        assertEquals(2, praying(2))
        assertEquals(1, comments(2))
        assertNull(latestToast())
    }
}
