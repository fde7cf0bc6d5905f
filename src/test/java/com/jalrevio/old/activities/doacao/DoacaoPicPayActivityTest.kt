/*
 * Checks the donation flows. One test covers the donation screen opening church 342's payment link
 * and copying an account's value to the clipboard. The other covers doacoesClicked choosing
 * between two targets: the church's gateway with the signed-in user's id and token appended, or a
 * URL passed in directly.
 */
package com.jalrevio.old.activities.doacao

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jalrevio.old.R
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.commom_prefs.Usuario360
import com.jalrevio.old.common.doacoesClicked
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.launch
import com.jalrevio.testing.row
import com.jalrevio.testing.selectChurch
import com.jalrevio.testing.started
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.themedActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoacaoPicPayActivityTest {

    @Test
    fun donateOpensTheGatewayAndTheChurchAccountsCanBeCopied() {
        freshServer()
        selectChurch(342)
        val screen = launch<DoacaoPicPayActivity>()
        screen.findViewById<View>(R.id.btnDoar).performClick()
        // The Intent started by the button carries the donation link as its data.
        assertEquals("https://doacoes.example/santos", screen.started.dataString)

        val contas = screen.findViewById<RecyclerView>(R.id.contas)
        waitUntil { contas.adapter?.itemCount == 2 }
        // The second account has no description, and its description view is hidden rather than
        // left blank.
        assertEquals(View.GONE, contas.row(1).findViewById<View>(R.id.descricao).visibility)
        val pix = contas.row(0)
        assertEquals("PIX", pix.findViewById<TextView>(R.id.titulo).text.toString())
        // Tapping an account row puts its value, here the PIX key, on the clipboard.
        pix.performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("doacoes@santos.churchapp.example", clipboard.primaryClip?.getItemAt(0)?.text.toString())
    }

    @Test
    fun signedInMembersGoToTheChurchGatewayWithTheirUserAndToken() {
        Prefs.user = Usuario360(1, "maria.souza@exemplo.com.br")
        Prefs.token = "t1"
        // Only the id and the gateway URL are set; the other IgrejaInfo fields stay at whatever
        // Gson leaves them.
        val info = Gson().fromJson("""{"id":340,"urlGatewayPagamentoExterno":"https://churchapp.inpeaceapp.com/doacoes"}""", IgrejaInfo::class.java)
        val activity = themedActivity()
        doacoesClicked(infoIgreja = info, flagWebView = false, url = null, activity = activity)
        // With church info and flagWebView false, the user's id and the token are appended as user
        // and token query parameters.
        assertEquals("https://churchapp.inpeaceapp.com/doacoes?user=1&token=t1", activity.started.dataString)
        // With no church info, the url argument is opened unchanged, with no user or token added.
        doacoesClicked(infoIgreja = null, flagWebView = false, url = "https://doacoes.example/inpeaceapp", activity = activity)
        assertEquals("https://doacoes.example/inpeaceapp", activity.started.dataString)
    }
}
