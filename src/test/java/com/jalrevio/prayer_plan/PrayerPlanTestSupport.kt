/*
 * Shared steps for the prayer plan tests: opening the plan screen, reading its lists, seeding a
 * purpose straight into the stub server's store, and filling or picking options the way a user
 * would. Each screen step idles or waits on the main looper, so the next assertion sees settled
 * views.
 */
package com.jalrevio.prayer_plan

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.prayer.rows
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.jsonObject
import com.jalrevio.testing.click
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.components.LoginEditText
import java.time.LocalDate
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** The plan as the home menu opens it, once the member's purposes have loaded. */
fun openPlan(): PrayerPlanActivity {
    // setup() runs the activity through create, start and resume, so its views exist when the
    // helper returns.
    val activity = Robolectric.buildActivity(PrayerPlanActivity::class.java).setup().get()
    // Loading ends in one of two states, so the helper waits for either one; waiting for just one
    // would time out whenever the other applies.
    waitUntil { activity.shows(R.id.emptyLayout) || activity.shows(R.id.purposeLayout) }
    return activity
}

fun PrayerPlanActivity.shows(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE

/** The rows of the list on screen; none while it is not. */
fun PrayerPlanActivity.rows(id: Int) = findViewById<RecyclerView?>(id)?.rows().orEmpty()

/** A purpose of Maria's in the server's store, started daysAgo days ago; its id. */
fun storedPurpose(titulo: String, dias: Int, daysAgo: Long = 0): Int = ChurchServer.store.insert(
    "propositos",
    jsonObject("accountId" to 1, "titulo" to titulo, "dias" to dias, "dataInicio" to LocalDate.now().minusDays(daysAgo).toString(), "lembrete" to false)
).get("id").asInt

/** Fills the open form and confirms: a period of the list (its index) or days typed. */
fun PrayerPlanActivity.fillForm(titulo: String, period: Int? = null, typedDays: String = "", beforeConfirm: () -> Unit = {}) {
    findViewById<LoginEditText>(R.id.titleEd).fieldValue = titulo
    // The period is an index into the period list's rows, and null leaves every period unchosen.
    if (period != null) rows(R.id.periodRecycler)[period].performClick()
    // The typed days field is always set, so the default "" clears any value left in it.
    findViewById<LoginEditText>(R.id.optionalDaysEd).fieldValue = typedDays
    // Runs after the fields are filled and before confirm, so a test can switch on extras such as
    // a reminder.
    beforeConfirm()
    click(R.id.confirmBtn)
}

/** Long-presses the card and picks an option of the sheet. */
fun PrayerPlanActivity.option(card: View, optionId: Int) {
    card.performLongClick()
    // Idling lets the long-press show the options sheet.
    ShadowLooper.idleMainLooper()
    // single() fails unless exactly one options sheet is open.
    val sheet = supportFragmentManager.fragments.filterIsInstance<PurposeOptionsBottomSheet>().single()
    // The option views live in the sheet's dialog, not in the activity, so they are looked up
    // there.
    sheet.dialog!!.findViewById<View>(optionId).performClick()
    ShadowLooper.idleMainLooper()
}
