/*
 * Drives the prayer plan screens end to end against the stub church server, always signed in,
 * where one seeded purpose is already finished. Each test opens the plan through openPlan, acts
 * through the shared helpers in PrayerPlanTestSupport, and then checks two things: what the screen
 * shows, and what ChurchServer.store holds. Tests that need their own purpose insert it with
 * storedPurpose before opening the plan, because the plan loads purposes only as it starts. The
 * private helpers read card titles and find the tab pages by fragment tag.
 */
package com.jalrevio.prayer_plan

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.prayer.freshPrayers
import com.jalrevio.prayer.latestToast
import com.jalrevio.prayer.rows
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.click
import com.jalrevio.testing.text
import com.jalrevio.testing.waitUntil
import com.jalrevio.ui.components.LoginEditText
import com.jalrevio.ui.components.TitleWithSeeMoreComponent
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The plan's screens, as Maria uses them; her one seeded purpose ended long ago. */
@RunWith(RobolectricTestRunner::class)
class PrayerPlanTest {

    /**
     * Runs before every test, so each one starts from the same fresh prayer data and a signed-in
     * account.
     */
    @Before
    fun signedIn() = freshPrayers(signedIn = true)

    /** The titles of the purpose cards, less the card that adds one. */
    private fun titles(cards: List<View>) =
        cards.filter { it.findViewById<View>(R.id.cardLayout).visibility == View.VISIBLE }.map { it.text(R.id.purposeTitle) }

    /** The list of the tabs' page at position, once made. */
    private fun PrayerPlanActivity.page(position: Int) = supportFragmentManager.fragments.filterIsInstance<PurposeTabFragment>()
        .single().childFragmentManager.findFragmentByTag("f$position")?.view as RecyclerView?

    @Test
    fun homeShowsTheEmptyStateAndTheChurchsPrayersThenAPurposeCreated() {
        // No purpose is in progress yet, so the purposes layout stays hidden and the empty state
        // shows.
        val plan = openPlan()
        assertEquals(false, plan.shows(R.id.purposeLayout))
        // The church's prayers arrive from the server after the screen opens, so the test waits
        // until all three rows are bound.
        waitUntil { plan.rows(R.id.praysRecycler).size == 3 }
        assertEquals(listOf("Saúde da família", "Emprego", "Pedido de oração"), plan.rows(R.id.praysRecycler).map { it.text(R.id.prayTopic) })

        plan.click(R.id.createPurposeBtn)
        // Period index 0 picks the first row of the period list, and the card below reads seven
        // days, so that first period is seven days long.
        plan.fillForm("Pela paz na cidade", period = 0)
        waitUntil { plan.shows(R.id.purposeLayout) }
        assertEquals(false, plan.shows(R.id.emptyLayout))
        // The list ends with an extra card for adding a purpose, which is why cards[1] is that
        // card and why titles() drops it.
        val cards = plan.rows(R.id.purposesRecycler)
        assertEquals("Dia 1 de 7", cards[0].text(R.id.purposeDays))
        assertEquals(View.VISIBLE, cards[1].findViewById<View>(R.id.newItemLayout).visibility)
        assertEquals(listOf("Pela paz na cidade"), titles(plan.rows(R.id.purposesRecycler)))
        // Checks that exactly one stored purpose has this title and account 1, so the form saved
        // once and under the signed-in account.
        assertEquals(1, ChurchServer.store.count("propositos") { it.get("titulo").asString == "Pela paz na cidade" && it.get("accountId").asInt == 1 })
    }

    @Test
    fun theTabsSplitPurposesInProgressAndFinished() {
        // A purpose of 21 days that starts today is still in progress, while the seeded one lands
        // on the finished tab.
        storedPurpose("Jejum de Daniel", 21)
        val plan = openPlan()
        plan.findViewById<TitleWithSeeMoreComponent>(R.id.headerSeeMore).binding.seeMore.performClick()
        // Idling lets the fragment transaction that opens the tabs run before the tabs are read.
        ShadowLooper.idleMainLooper()
        val tabs = plan.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Em andamento", "Concluídos"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The page helper finds a tab's page by the tag "f" plus its position, and it returns null
        // until ViewPager2 has made that page.
        waitUntil { plan.page(0) != null }
        assertEquals(listOf("Jejum de Daniel"), titles(plan.page(0)!!.rows()))
        // Moving to the second tab makes its page only now, which is why the test waits again
        // before reading it.
        plan.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        waitUntil { plan.page(1) != null }
        val finished = plan.page(1)!!.rows().single()
        assertEquals("Pela minha família", finished.text(R.id.purposeTitle))
        // A finished card shows the word "Concluído" in place of a day count, and it keeps its
        // progress percentage.
        assertEquals("Concluído", finished.text(R.id.purposeDays))
        assertEquals("14%", finished.text(R.id.progressText))

        plan.click(R.id.addPurposeBtn)
        // The add button on the tabs screen opens the same purpose form, which shows once its
        // confirm button is visible.
        assertEquals(View.VISIBLE, plan.findViewById<View>(R.id.confirmBtn).visibility)
    }

    @Test
    fun theFormRefusesAnEmptyTitleOrNoPeriod() {
        val plan = openPlan()
        plan.click(R.id.createPurposeBtn)
        plan.fillForm("")
        // The error text sits inside the LoginEditText component, under the ui module's errorText
        // id, so it is read from the field's view.
        assertEquals("Informe o título do propósito.", plan.findViewById<View>(R.id.titleEd).text(com.jalrevio.ui.R.id.errorText))
        assertEquals("Escolha um período ou digite a quantidade de dias.", plan.findViewById<View>(R.id.optionalDaysEd).text(com.jalrevio.ui.R.id.errorText))

        // A typed count of "0" days counts as no period, so only the title error clears.
        plan.fillForm("Pelos missionários", typedDays = "0")
        assertEquals(View.GONE, plan.findViewById<View>(R.id.titleEd).findViewById<View>(com.jalrevio.ui.R.id.errorText).visibility)
        assertEquals("Escolha um período ou digite a quantidade de dias.", plan.findViewById<View>(R.id.optionalDaysEd).text(com.jalrevio.ui.R.id.errorText))
        // Idling gives any save the click started a chance to run, so the count below would catch
        // a save that happened anyway.
        ShadowLooper.idleMainLooper()
        // Only the seeded purpose is stored, so neither refused attempt reached the server.
        assertEquals(1, ChurchServer.store.count("propositos"))
    }

    @Test
    fun aChosenReminderIsANotificationAtItsTimeEachDay() {
        val plan = openPlan()
        plan.click(R.id.createPurposeBtn)
        // The lambda runs after the fields are filled but before confirm, so the reminder is
        // switched on and set to 7:30 before anything is saved.
        plan.fillForm("Pelos missionários", typedDays = "30") {
            plan.click(R.id.yesButton)
            // TimePicker's currentHour and currentMinute setters are deprecated, and the warning
            // is silenced for just this statement.
            @Suppress("DEPRECATION")
            plan.findViewById<TimePicker>(R.id.timePicker).apply { currentHour = 7; currentMinute = 30 }
        }
        waitUntil { plan.shows(R.id.purposeLayout) }
        val stored = ChurchServer.store.first("propositos") { it.get("titulo").asString == "Pelos missionários" }!!
        assertEquals(30, stored.get("dias").asInt)
        // The reminder time is stored as zero-padded "HH:mm", so 7 and 30 become "07:30".
        assertEquals("07:30", stored.get("horaLembrete").asString)

        val alarms = shadowOf(plan.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // single() fails unless exactly one alarm was scheduled, and the alarm repeats once a day.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(7, 30), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))

        // Firing the alarm delivers its pending intent, and idling lets the receiver post the
        // notification before it is read.
        alarms.fireAlarm(alarm)
        ShadowLooper.idleMainLooper()
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Hora de orar: Pelos missionários", shadowOf(notifications.single()).contentText)
    }

    @Test
    fun theDetailShowsDayAndProgressAndRefusesASecondCheckInTheSameDay() {
        // Started two days ago, the purpose is on day 3 of its 10 days: today is day 1 plus 2.
        storedPurpose("Pela saúde do meu pai", 10, daysAgo = 2)
        val plan = openPlan()
        plan.rows(R.id.purposesRecycler)[0].performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Pela saúde do meu pai", plan.text(R.id.purposeTitleName))
        assertEquals("10 dias", plan.text(R.id.purposePeriod))
        assertEquals("Dia 3 de 10", plan.text(R.id.dayNumber))
        assertEquals("0%", plan.text(R.id.progressText))

        plan.click(R.id.checkInBtn)
        // One check-in out of 10 days is 1/10, so the progress becomes 10%.
        waitUntil { plan.text(R.id.progressText) == "10%" }
        assertEquals(true, plan.shows(R.id.didCheckIn))
        // Each check-in is listed by the day it was made on, here day 3.
        assertEquals(listOf("Dia 3"), plan.rows(R.id.recyclerCheckIns).map { it.text(R.id.checkInTitle) })

        plan.click(R.id.checkInBtn)
        // A second check-in on the same day is refused with a toast instead of being saved.
        waitUntil { latestToast() == "Você já fez o check-in de hoje" }
        assertEquals(1, plan.rows(R.id.recyclerCheckIns).size)
        // Exactly one stored check-in has a propositoId other than 1, so the refused tap added no
        // row.
        assertEquals(1, ChurchServer.store.count("propositoCheckins") { it.get("propositoId").asInt != 1 })
    }

    @Test
    fun theOptionsEditAPurposeAndDeleteIt() {
        val id = storedPurpose("Pela igreja", 40)
        val plan = openPlan()
        // option long-presses the card and picks the edit entry, which opens the form already
        // filled.
        plan.option(plan.rows(R.id.purposesRecycler)[0], R.id.editLayout)
        assertEquals("Pela igreja", plan.findViewById<LoginEditText>(R.id.titleEd).fieldValue)
        // No period is chosen and the typed days stay empty, yet the edit saves and keeps the
        // stored 40 days, unlike a new purpose.
        plan.fillForm("Pela igreja e seus líderes")
        waitUntil { titles(plan.rows(R.id.purposesRecycler)) == listOf("Pela igreja e seus líderes") }
        assertEquals(40, ChurchServer.store.find("propositos", id)!!.get("dias").asInt)

        plan.option(plan.rows(R.id.purposesRecycler)[0], R.id.excludeLayout)
        // Deleting the only purpose brings back the empty state, and the server no longer finds
        // its id.
        waitUntil { plan.shows(R.id.emptyLayout) }
        assertNull(ChurchServer.store.find("propositos", id))
    }
}
