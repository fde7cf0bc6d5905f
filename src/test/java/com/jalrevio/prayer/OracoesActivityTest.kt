/*
 * Tests OracoesActivity, the redesigned prayer wall, on the freshPrayers seed. It checks the rows
 * listed and the tap that opens OracaoActivity by id. It also checks that the owner's delete from
 * a bottom sheet still works after the activity is recreated. open keeps the controller so a test
 * can recreate that same activity later.
 */
package com.jalrevio.prayer

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.prayer.redesign.OracoesActivity
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OracoesActivityTest {

    private lateinit var controller: ActivityController<OracoesActivity>

    private fun open(): Pair<OracoesActivity, RecyclerView> {
        controller = Robolectric.buildActivity(OracoesActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerOracoes)
        // The adapter is set only once the requests have loaded.
        waitUntil { list.adapter != null }
        return activity to list
    }

    @Test
    fun listsTheChurchsRequestsAndATapOpensOneByItsId() {
        freshPrayers(signedIn = false)
        val (activity, list) = open()
        val rows = list.rows()
        assertEquals(listOf("Maria Souza", "Carlos Pereira", "Ana Conceição Lima"), rows.map { it.text(R.id.nome) })
        // Praying counts per request as seeded: 1, 2 and 0.
        assertEquals(listOf("1", "2", "0"), rows.map { it.text(R.id.numeroDeCurtida) })
        // Signed out, no row shows its options button.
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.opcoesOracao).visibility)

        rows[1].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OracaoActivity::class.java.name, started.component?.className)
        // externalId is read back as a Serializable and compared with the Int 2.
        assertEquals(2, started.getSerializableExtra("externalId"))
    }

    @Test
    fun theMemberDeletesHerOwnRequestAlsoWhenTheScreenIsRecreated() {
        freshPrayers(signedIn = true)
        var (activity, list) = open()
        val rows = list.rows()
        // Signed in as Maria Souza, only her own request, row 0, offers options.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.opcoesOracao).visibility })

        rows[0].findViewById<View>(R.id.opcoesOracao).performClick()
        // Idling attaches the bottom sheet fragment before it is looked up.
        ShadowLooper.idleMainLooper()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<EditarOracaoBottomSheet>().single()
        // The sheet hides the edit action for this request.
        assertEquals(View.GONE, sheet.dialog!!.findViewById<View>(R.id.buttonEdit).visibility)

        // Recreating rebuilds the activity while the fragment manager restores the sheet, which
        // must still act on the new screen.
        activity = controller.recreate().get()
        list = activity.findViewById(R.id.recyclerOracoes)
        // Waits for the new screen's list to load all three requests again.
        waitUntil { list.adapter?.itemCount == 3 }
        val restored = activity.supportFragmentManager.fragments.filterIsInstance<EditarOracaoBottomSheet>().single()
        restored.dialog!!.findViewById<View>(R.id.buttonExclude).performClick()
        waitUntil { list.adapter!!.itemCount == 2 }
        // Deleting through the restored sheet removes request 1 from the server as well as from
        // the new list.
        assertNull(ChurchServer.store.find("oracoes", 1))
        assertEquals("Pedido excluído.", latestToast())
    }
}
