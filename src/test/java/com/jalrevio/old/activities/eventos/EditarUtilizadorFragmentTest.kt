/*
 * Checks the dialog fragment that renames a ticket holder on the event screen. It is opened from a
 * ticket row's edit button and found by its editarUtilizador tag. The test waits for the ticket
 * list, opens the dialog and checks the prefilled name, then confirms twice. An empty name shows a
 * toast and keeps the dialog open; a valid name is saved on the stub server and the dialog closes.
 * The second test recreates the activity while the dialog is open, to check that the restored
 * dialog still knows which ticket it renames.
 */
package com.jalrevio.old.activities.eventos

import android.content.Intent
import android.widget.EditText
import com.jalrevio.events.EventoActivity
import com.jalrevio.events.abrir
import com.jalrevio.events.app
import com.jalrevio.events.clicar
import com.jalrevio.events.igreja
import com.jalrevio.events.linha
import com.jalrevio.events.lista
import com.jalrevio.events.texto
import com.jalrevio.old.R
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditarUtilizadorFragmentTest {

    @Test
    fun renamesATicketsHolderOnTheServerButNotToAnEmptyName() {
        igreja()
        val tela = abrir<EventoActivity>("externalId" to 2)
        val ingressos = tela.lista(R.id.recyclerIngressos)
        waitUntil { ingressos.adapter != null }
        // A lambda, because the fragment appears and disappears asynchronously and must be looked
        // up again on every check.
        val fragmento = { tela.supportFragmentManager.findFragmentByTag("editarUtilizador") }
        ingressos.linha(0).clicar(R.id.btnEditar)
        waitUntil { fragmento()?.view != null }
        val dialogo = fragmento()!!.requireView()
        assertEquals("Noite de Louvor", dialogo.texto(R.id.tituloEvento))
        val nome = dialogo.findViewById<EditText>(R.id.nome)
        assertEquals("Maria Souza", nome.text.toString())

        nome.setText("")
        dialogo.clicar(R.id.btnConfirmar)
        // The empty name is refused with the string resource while the dialog stays open.
        assertEquals(tela.getString(R.string.evento_utilizador_nome_empty), ShadowToast.getTextOfLatestToast())

        nome.setText("Maria Aparecida Souza")
        dialogo.clicar(R.id.btnConfirmar)
        // The dialog goes away only after the rename, so waiting for that orders the server and
        // list checks after the save.
        waitUntil { fragmento() == null }
        assertEquals("Maria Aparecida Souza", ChurchServer.store.find("ingressos", 1)!!.get("utilizador").asString)
        assertEquals("Maria Aparecida Souza", ingressos.linha(0).texto(R.id.utilizador))
    }

    @Test
    fun theDialogRecreatedWithTheScreenShowsAndRenamesItsTicket() {
        igreja()
        val controle = Robolectric.buildActivity(EventoActivity::class.java, Intent(app, EventoActivity::class.java).putExtra("externalId", 2)).setup()
        val ingressos = controle.get().lista(R.id.recyclerIngressos)
        waitUntil { ingressos.adapter != null }
        ingressos.linha(0).clicar(R.id.btnEditar)
        waitUntil { controle.get().supportFragmentManager.findFragmentByTag("editarUtilizador")?.view != null }
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // dialog, so every view must be looked up again on the new activity.
        val tela = controle.recreate().get()
        val dialogo = tela.supportFragmentManager.findFragmentByTag("editarUtilizador")!!.requireView()
        val nome = dialogo.findViewById<EditText>(R.id.nome)
        assertEquals("Maria Souza", nome.text.toString())
        val lista = tela.lista(R.id.recyclerIngressos)
        // The rebuilt screen loads its list again, and the rename is checked on that new list.
        waitUntil { lista.adapter != null }
        nome.setText("Maria Aparecida Souza")
        dialogo.clicar(R.id.btnConfirmar)
        waitUntil { tela.supportFragmentManager.findFragmentByTag("editarUtilizador") == null }
        assertEquals("Maria Aparecida Souza", lista.linha(0).texto(R.id.utilizador))
    }
}
