/*
 * Drives the kids check-in and check-out screens against the seeded stub with Maria signed in. It
 * covers a failed list load, the full path from requesting a check-in through QR confirmation to
 * checkout, and the checkout list's greyed pending rows. Each screen is built from the intent the
 * previous one started, using next, and lists are polled until their adapters fill. Check-in
 * status is read straight from the stub's kidsCheckins records rather than from the screens.
 */
package com.jalrevio.kids

import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.ui.feature.checkin.presentation.CheckinActivity
import com.jalrevio.kids.ui.feature.checkin.presentation.ScanQrCodeActivity
import com.jalrevio.kids.ui.feature.checkout.presentation.CheckoutInfoActivity
import com.jalrevio.kids.ui.feature.checkout.presentation.SelectKidCheckoutActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.testing.click
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CheckinCheckoutTest {

    @Before
    fun setUp() = signInMaria()

    private fun android.app.Activity.kids(): RecyclerView = findViewById(R.id.rvKids)

    /**
     * Binds every position through row and reads its name, so the whole adapter is read and not
     * only what would fit on screen.
     */
    private fun android.app.Activity.names(): List<String> =
        (0 until kids().adapter!!.itemCount).map { kids().row(it).text(R.id.tvName) }

    /**
     * Reads a check-in's status from the stub; the main test expects requested, then open, then
     * closed.
     */
    private fun status(checkin: Int) = record("kidsCheckins", checkin)!!.get("status").asString

    private fun ScanQrCodeActivity.scan(code: String): String {
        findViewById<EditText>(R.id.etCode).setText(code)
        click(R.id.btnValidate)
        waitUntil { text(R.id.tvResult).isNotEmpty() }
        return text(R.id.tvResult)
    }

    @Test
    fun aKidListThatFailsToLoadHidesTheLoaderAndSaysWhy() {
        // A token the stub does not accept makes the kid list fail to load.
        Prefs.token = "expirado"
        val checkin = Robolectric.buildActivity(CheckinActivity::class.java).setup().get()
        // The toast signals the failure, and by the time it shows the loader must already be
        // hidden.
        waitUntil { ShadowToast.getLatestToast() != null }
        assertFalse(checkin.findViewById<View>(R.id.pbLoading).isVisible)
    }

    @Test
    fun aKidIsCheckedInConfirmedByTheRoomsQrCodeAndCheckedOut() {
        val family = openFamily()
        family.click(R.id.btnCheckin)
        val checkin = family.next(CheckinActivity::class.java)
        waitUntil { checkin.kids().adapter != null }
        // Only Lucas is offered for check-in; Pedro and Ana, who appear in the checkout list, are
        // not listed here.
        assertEquals(listOf("Lucas Souza"), checkin.names())
        checkin.kids().row(0).performClick()
        // Clicking the row requests Lucas's check-in and removes him from the list; the request is
        // check-in 4, with status requested.
        waitUntil { checkin.kids().adapter!!.itemCount == 0 }
        assertEquals("requested", status(4))
        // The room name comes from the kidsSalas record that check-in 4 points at, so the later
        // messages are checked against the seed's own room.
        val room = record("kidsSalas", record("kidsCheckins", 4)!!["salaId"].asInt)!!["name"].asString

        checkin.click(R.id.btnScanQr)
        val scanner = checkin.next(ScanQrCodeActivity::class.java)
        // The first code is refused as expired. The entry code then confirms the check-in and
        // moves it to open, and a second scan of the entry code finds nothing left to confirm.
        assertEquals("QR Code expirado", scanner.scan("KIDS-340-2025"))
        assertEquals("Check-in confirmado: Lucas Souza ($room)", scanner.scan("KIDS-340-ENTRADA"))
        assertEquals("open", status(4))
        assertEquals("Não há check-in solicitado para confirmar", scanner.scan("KIDS-340-ENTRADA"))

        family.click(R.id.btnCheckout)
        val select = family.next(SelectKidCheckoutActivity::class.java)
        // The list now has three kids: the two already checked in, plus Lucas at position 2.
        waitUntil { select.kids().adapter?.itemCount == 3 }
        select.kids().row(2).performClick()
        val ticket = select.next(CheckoutInfoActivity::class.java)
        // The ticket fills in after it loads, so its code is awaited before the other fields are
        // read. Check-out: - means no checkout time yet.
        waitUntil { ticket.text(R.id.tvTicketCode) == "KID0004" }
        assertEquals("Lucas Souza", ticket.text(R.id.tvKidName))
        assertTrue(ticket.text(R.id.tvKidAgeAndRoom).endsWith(" - ${room.uppercase()}"))
        assertEquals("Maria Souza", ticket.text(R.id.tvResponsibleName))
        assertEquals("E-MAIL: MARIA.SOUZA@EXEMPLO.COM.BR", ticket.text(R.id.tvResponsibleMail))
        assertEquals("Check-out: -", ticket.text(R.id.tvTicketCheckoutHour))

        ticket.click(R.id.btnCheckout)
        // The confirmation dialog has its own btnCheckout. Pressing it closes check-in 4 and
        // finishes the ticket screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCheckout).performClick()
        waitUntil { ticket.isFinishing }
        assertEquals("closed", status(4))
    }

    @Test
    fun theCheckedInKidsAreListedWithThePendingOnesGreyed() {
        val family = openFamily()
        family.click(R.id.btnCheckout)
        val select = family.next(SelectKidCheckoutActivity::class.java)
        waitUntil { select.kids().adapter != null }
        assertEquals(listOf("Pedro Souza", "Ana Souza"), select.names())
        assertEquals("Maria Souza", select.text(R.id.tvResponsibleName))
        assertEquals(View.GONE, select.findViewById<View>(R.id.tvEmpty).visibility)

        // One row holder shows the pending Ana, then is recycled for Pedro.
        val adapter = select.kids().adapter!!
        // The holder is created and bound by hand, so the same view can be checked in both states.
        // Bound to position 1, the pending Ana, it is disabled and clicking it starts nothing.
        val holder = adapter.createViewHolder(select.kids(), 0)
        adapter.bindViewHolder(holder, 1)
        assertFalse(holder.itemView.isEnabled)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.tvPending).visibility)
        holder.itemView.performClick()
        assertNull(shadowOf(select).nextStartedActivity)

        // Rebinding the same holder to Pedro must re-enable the view and hide the pending label,
        // or a recycled holder would stay greyed. Its click then starts the next screen with Pedro
        // as the kid extra.
        adapter.bindViewHolder(holder, 0)
        assertTrue(holder.itemView.isEnabled)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.tvPending).visibility)
        holder.itemView.performClick()
        assertEquals("Pedro", (shadowOf(select).nextStartedActivity.getSerializableExtra("kid") as Kid).name)
    }
}
