/*
 * Checks that opening the notifications screen as account 1 of church 340 lists that member's two
 * notifications and marks them seen in the stub server's store, while other records stay unseen.
 */
package com.jalrevio.notification

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.bool
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.row
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificacoesActivityTest {

    /**
     * Returns null when the record is missing, so comparing against true or false also fails when
     * a notification record is absent.
     */
    private fun seen(id: Int) = ChurchServer.store.find("notificacoes", id)?.bool("visto")

    @Test
    fun theMembersInboxIsShownAndMarkedSeenOnTheServer() {
        freshServer()
        Prefs.idIgrejaSelecionada = 340
        // The token is issued by the stub server for account 1, which ties the inbox request to
        // that member.
        Prefs.token = ChurchServer.tokens.issue(1).accessToken
        val recycler = launch<NotificacoesActivity>().findViewById<RecyclerView>(R.id.recycler)
        // The seen flag changes after the list loads, so the wait covers both the item count and
        // notification 2 being marked.
        waitUntil { recycler.adapter?.itemCount == 2 && seen(2) == true }
        assertEquals(listOf("Culto de Natal", "Bem-vindo"), (0..1).map { recycler.row(it).findViewById<TextView>(R.id.infoTitle).text.toString() })
        // Other members' notifications and other churches' stay unseen.
        assertEquals(listOf(false, false), listOf(3, 4).map { seen(it) })
    }
}
