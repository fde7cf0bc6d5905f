/*
 * Exercises the family screen against seeded family 1: its header and nine member rows, the row
 * menus, renaming, a new or refused photo, and removing responsibles or leaving the family. Row
 * actions go through menuOption. Outcomes are read both from the screen and from the stub's
 * kidsResponsaveis, kidsFamilias and kidsFotos collections.
 */
package com.jalrevio.kids

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.jalrevio.kids.ui.feature.checkout.presentation.CheckoutInfoActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.click
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManageFamilyActivityTest {

    @Before
    fun setUp() = signInMaria()

    /**
     * Full names of all responsibles in the stub, in stored order.
     */
    private fun responsibles() = ChurchServer.store.all("kidsResponsaveis").map { it.get("fullName").asString }

    @Test
    fun theFamilyShowsItsKidsAndResponsiblesAndStoresItsId() {
        val family = openFamily()
        assertEquals(listOf("Família Souza", "ID: 1"), listOf(family.text(R.id.tvFamilyName), family.text(R.id.tvFamilyId)))
        // Opening the family stores its id in Prefs.
        assertEquals(1, Prefs.idFamily)
        val rows = family.members()
        // Kids and responsibles share the list: row 1 is the pending kid Ana and row 6 is a guest.
        assertEquals(9, rows.adapter!!.itemCount)
        val ana = rows.row(1)
        assertEquals(listOf("Ana Souza", "CRIANÇA"), listOf(ana.text(R.id.tvName), ana.text(R.id.tvType)))
        assertEquals(View.VISIBLE, ana.findViewById<View>(R.id.tvPending).visibility)
        assertEquals(View.VISIBLE, rows.row(6).findViewById<View>(R.id.tvGuest).visibility)

        // Option 2 on row 0 opens its checkout ticket, while on row 2 it starts nothing. The first
        // check consumes the started intent, so the null applies to the second click alone.
        rows.menuOption(0, R.id.option2)
        assertEquals(CheckoutInfoActivity::class.java.name, shadowOf(family).nextStartedActivity.component?.className)
        rows.menuOption(2, R.id.option2)
        assertNull(shadowOf(family).nextStartedActivity)
    }

    @Test
    fun theFamilyIsRenamedAndGetsANewPhoto() {
        val family = openFamily()
        family.click(R.id.btnEditName)
        val dialog = latestAlert()
        dialog!!.findViewById<EditText>(R.id.etFamilyName).setText("Família Souza Lima")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { family.text(R.id.tvFamilyName) == "Família Souza Lima" }

        val photo = byteArrayOf(1, 2, 3)
        family.click(R.id.btnChangePhoto)
        family.pickImage(photo)
        // The family's photo name changes from the seed's once the upload lands. The new name
        // leads to the kidsFotos record, whose base64 must decode to the same three bytes.
        waitUntil { record("kidsFamilias", 1)!!.get("photo").asString != "familia-souza.png" }
        val name = record("kidsFamilias", 1)!!.get("photo").asString
        val stored = ChurchServer.store.first("kidsFotos") { it.get("name").asString == name }!!
        assertTrue(photo.contentEquals(java.util.Base64.getDecoder().decode(stored.get("base64").asString)))
    }

    @Test
    fun aPhotoThatTheServerRefusesIsReported() {
        val family = openFamily()
        // Deleting family 1 from the stub after the screen has loaded makes the upload fail, and
        // the refusal text must reach a toast.
        ChurchServer.store.delete("kidsFamilias", 1)
        family.click(R.id.btnChangePhoto)
        family.pickImage(byteArrayOf(1, 2, 3))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Família não encontrada" }
    }

    @Test
    fun responsiblesWithACheckInOrRequestOpenAreNotRemoved() {
        val rows = openFamily().members()
        rows.menuOption(5, R.id.option1) // João: open check-in
        waitUntil { latestAlert()?.isShowing == true }
        assertEquals(rows.context.getString(R.string.kids_remover_checkin_aberto), shadowOf(latestAlert()!!).message)
        latestAlert()!!.dismiss()
        rows.menuOption(6, R.id.option1) // Rosa, invited: open check-in request
        waitUntil { latestAlert()?.isShowing == true }
        assertEquals(rows.context.getString(R.string.kids_remover_solicitacao_aberta), shadowOf(latestAlert()!!).message)
        // Both refusals left all five responsibles in place.
        assertEquals(5, responsibles().size)

        rows.menuOption(7, R.id.option1) // Paulo, invited
        // Removing Paulo drops one row, so Clara moves up to position 7 and is removed with the
        // same call.
        waitUntil { rows.adapter!!.itemCount == 8 }
        rows.menuOption(7, R.id.option1) // Clara
        waitUntil { rows.adapter!!.itemCount == 7 }
        assertEquals(listOf("Maria Souza", "João Souza", "Rosa Almeida"), responsibles())
    }

    @Test
    fun theMemberLeavesTheFamily() {
        val family = openFamily()
        // Option 2 on row 4 takes Maria out of the family, and the screen then finishes.
        family.members().menuOption(4, R.id.option2)
        waitUntil { family.isFinishing }
        assertEquals(4, responsibles().size)
        assertTrue("Maria Souza" !in responsibles())
    }
}
