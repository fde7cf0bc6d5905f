/*
 * Robolectric tests of MessagingService. Each message is built from a Bundle, as Firebase delivers
 * it, and handed to onMessageReceived; the single notification it posts is then read back from the
 * shadow NotificationManager. The tests check which activity the notification's PendingIntent
 * opens and with which externalId. They also cover how switched-off categories and jalrevio_type
 * messages are routed, the birthday broadcast and storage, and whether a new token is registered
 * and subscribed on the stub server.
 */
package com.jalrevio.app

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.jalrevio.communication.devotional.DevocionalActivity
import com.jalrevio.communication.ebd.EBDActivity
import com.jalrevio.communication.news.NewsActivity
import com.jalrevio.communication.publication.detail.PublicationActivity
import com.jalrevio.events.EventoActivity
import com.jalrevio.home.MainNavigationActivity
import com.jalrevio.home.com.jalrevio.main_scroll.MainScrollActivity
import com.jalrevio.live.AoVivoActivity
import com.jalrevio.notification.NotificacoesActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.prayer.OracaoActivity
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.stubserver.string
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import com.jalrevio.welcome.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val service by lazy { Robolectric.buildService(MessagingService::class.java).create().get() }
    /**
     * A getter, so each use reads the system service of the current application.
     */
    private val manager get() = app.getSystemService(NotificationManager::class.java)

    @Before
    fun server() = freshServer()

    /** The notification that the message, as Firebase hands it over, posts. */
    private fun receive(vararg fields: Pair<String, String>): Notification {
        // Cleared first, so single finds only this message's notification and fails if the message
        // posted more than one.
        manager.cancelAll()
        service.onMessageReceived(RemoteMessage(bundleOf(*fields)))
        // Posting may happen off the test's thread, so the test waits for it.
        waitUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        return shadowOf(manager).allNotifications.single()
    }

    /**
     * The Intent saved in the content PendingIntent, which is the screen a tap opens.
     */
    private val Notification.opens: Intent get() = shadowOf(contentIntent).savedIntent

    /** Each message opens its screen with its id. */
    private fun assertRoutes(vararg cases: Pair<Array<Pair<String, String>>, Pair<Class<*>, Any?>>) {
        for ((data, expected) in cases) {
            val notification = receive(*data, "title" to "Aviso", "message" to "Texto")
            // The data pairs serve as the failure message, naming the failing case.
            assertEquals(data.toList().toString(), expected.first.name, notification.opens.component?.className)
            // Numeric ids arrive as Int and others as String: id_culto 7 is expected as 7, and
            // id_noticia natal as the string natal. The inbox case has no externalId.
            assertEquals(expected.second, notification.opens.extras?.get("externalId"))
            assertEquals("Aviso", notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("Texto", notification.extras.getString(Notification.EXTRA_TEXT))
        }
    }

    /**
     * Each case adds a key that comes later in the order, so the first key wins. The order is
     * id_culto, id_event, id_noticia, id_oracao, id_ebd, id_publication, id_devocional, then
     * jalrevio_type; a message with none of these keys opens the inbox.
     */
    @Test
    fun eachDataKeyOpensItsScreenWithTheExternalIdInTheCodesOrder() = assertRoutes(
        arrayOf("id_culto" to "7", "id_event" to "8") to (AoVivoActivity::class.java to 7),
        arrayOf("id_event" to "8", "id_noticia" to "n") to (EventoActivity::class.java to 8),
        arrayOf("id_noticia" to "natal", "id_oracao" to "3") to (NewsActivity::class.java to "natal"),
        arrayOf("id_oracao" to "3", "id_ebd" to "e") to (OracaoActivity::class.java to 3),
        arrayOf("id_ebd" to "l1", "id_publication" to "p") to (EBDActivity::class.java to "l1"),
        arrayOf("id_publication" to "b2", "id_devocional" to "d") to (PublicationActivity::class.java to "b2"),
        arrayOf("id_devocional" to "d5", "jalrevio_type" to "AVISO") to (DevocionalActivity::class.java to "d5"),
        arrayOf("outro" to "1") to (NotificacoesActivity::class.java to null),
    )

    @Test
    fun aSwitchedOffCategoryFallsToTheNextKeyOrTheInbox() {
        // With live, event and news notifications off, their keys are skipped: a lone id_culto
        // falls to the inbox, and id_event with id_oracao opens prayer.
        Prefs.notificacaoAoVivo = false
        Prefs.notificacaoEventos = false
        Prefs.notificacaoNoticias = false
        assertRoutes(
            arrayOf("id_culto" to "7") to (NotificacoesActivity::class.java to null),
            arrayOf("id_event" to "8", "id_oracao" to "3") to (OracaoActivity::class.java to 3),
            arrayOf("id_noticia" to "n") to (NotificacoesActivity::class.java to null),
        )
    }

    @Test
    fun everyJalrevioTypeOpensHomeAndIsAnnouncedAndABirthdayIsStored() {
        var heard = 0
        // Counts the local broadcasts sent on the birthday-listener action.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { heard++ }
        }, IntentFilter("birthday-listener"))
        val aviso = receive("jalrevio_type" to "AVISO", "title" to "Aviso", "full_body" to "Culto às 19h")
        // With the default home screen setting, the message opens MainScrollActivity; messages of
        // both types are announced.
        assertEquals(MainScrollActivity::class.java.name, aviso.opens.component?.className)
        assertEquals(1, heard)
        // An AVISO stores no birthday.
        assertNull(Prefs.birthdayTitle)

        // With this home screen setting, a jalrevio_type message opens MainNavigationActivity
        // instead.
        Prefs.igrejaTelaInicial = "home_screen_two"
        val birthday = receive("jalrevio_type" to "USUARIO_ANIVERSARIO", "title" to "Parabéns!", "full_body" to "Feliz dia")
        assertEquals(MainNavigationActivity::class.java.name, birthday.opens.component?.className)
        // full_body becomes the notification text.
        assertEquals("Feliz dia", birthday.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(2, heard)
        assertEquals("Parabéns!", Prefs.birthdayTitle)
        assertEquals("Feliz dia", Prefs.birthdayMessage)
        // The time is stored as a string that parses to a Long.
        assertNotNull(Prefs.birthdayTime?.toLong())
    }

    @Test
    fun aMessageWithoutDataShowsItsTitleAsTitleAndItsBodyAsText() {
        // Keys with the gcm.n. prefix make RemoteMessage carry a notification payload; with no
        // data keys, the message opens the inbox.
        val notification = receive("gcm.n.e" to "1", "gcm.n.title" to "Culto hoje", "gcm.n.body" to "Às 19h, no templo")
        assertEquals("Culto hoje", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Às 19h, no templo", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(NotificacoesActivity::class.java.name, notification.opens.component?.className)
    }

    @Test
    fun aNewTokenIsRegisteredAndSubscribedToTheSwitchedOnTopics() {
        // With live notifications off, the test expects subscriptions to all, eventos and noticias
        // only, and no videos flag.
        Prefs.notificacaoAoVivo = false
        service.onNewToken("fcm-novo")
        // Registration and subscriptions run asynchronously; the Prefs flags mark each topic once
        // it is subscribed.
        waitUntil { Prefs.primePushTopicoAll && Prefs.primePushTopicoNoticias && Prefs.primePushTopicoEventos }
        // Matches stub records by this token and by the test build's application id.
        val mine = { r: JsonObject -> r.string("token") == "fcm-novo" && r.string("applicationId") == "com.example.churchapp" }
        assertEquals(1, ChurchServer.store.count("pushDevices", mine))
        // Sorted, since the subscription order is not fixed.
        assertEquals(listOf("all", "eventos", "noticias"), ChurchServer.store.where("pushTopics", mine).mapNotNull { it.string("topic") }.sorted())
        assertFalse(Prefs.primePushTopicoVideos)
    }
}
