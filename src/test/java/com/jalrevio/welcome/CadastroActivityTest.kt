/*
 * Robolectric test of the registration edit screen against the stub server. The signed-in member
 * opens it from their own row in the family list and sees their data prefilled. An impossible date
 * is rejected; after a valid save, both the server record and the stored user show the changes.
 */
package com.jalrevio.welcome

import android.widget.EditText
import com.jalrevio.kids.members
import com.jalrevio.kids.menuOption
import com.jalrevio.kids.next
import com.jalrevio.kids.openFamily
import com.jalrevio.kids.record
import com.jalrevio.kids.signInMaria
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.click
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CadastroActivityTest {

    @Test
    fun theMemberEditsTheirRegistrationFromTheirOwnRow() {
        signInMaria()
        val family = openFamily()
        family.members().menuOption(4, R.id.option1)
        val screen = family.next(CadastroActivity::class.java)
        assertEquals(listOf("Maria Souza", "+55 11 98765-4321", "14/03/1988"),
            listOf(R.id.tvNome, R.id.etTelefone, R.id.etNascimento).map { screen.text(it) })

        fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        // 31 February is refused: the field shows error_date_invalid and the screen stays open.
        type(R.id.etNascimento, "31/02/1988")
        screen.click(R.id.btnSalvar)
        assertEquals(screen.getString(R.string.error_date_invalid), screen.findViewById<EditText>(R.id.etNascimento).error)
        assertFalse(screen.isFinishing)

        type(R.id.etTelefone, "+55 11 90000-2222")
        type(R.id.etNascimento, "15/03/1988")
        type(R.id.etCpf, "123.456.789-09")
        screen.click(R.id.btnSalvar)
        // The save goes through the server, so the test waits until the screen finishes.
        waitUntil { screen.isFinishing }
        val member = record("usuarios", 10)!!
        // The date typed as 15/03/1988 is stored on the server as 1988-03-15, and the new phone
        // also reaches Prefs.usuario.
        assertEquals(listOf("+55 11 90000-2222", "1988-03-15", "123.456.789-09"),
            listOf("telefone", "dataNascimento", "cpf").map { member.get(it).asString })
        assertEquals("+55 11 90000-2222", Prefs.usuario!!.telefone)
    }
}
