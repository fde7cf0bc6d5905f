/*
 * Receives Firebase Cloud Messaging callbacks for the app: it registers new device tokens with the
 * church server and turns incoming pushes into system notifications. onCreate builds a Retrofit
 * API, a Room card database and two view models, and onNewToken and onMessageReceived rely on
 * them, so both callbacks assume onCreate has run first. Data pushes are routed to a screen by the
 * id key they carry, and createNotificationIntent passes that id as the externalId extra. Most
 * branches wait for the user view model's refreshToken callback before showing anything. User
 * settings in Prefs decide which topics get subscribed and which content types are shown.
 */
package com.jalrevio.app

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.room.Room

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.NotificationBuilder
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.communication.devotional.DevocionalActivity
import com.jalrevio.communication.ebd.EBDActivity
import com.jalrevio.communication.news.NewsActivity
import com.jalrevio.communication.publication.detail.PublicationActivity
import com.jalrevio.events.EventoActivity
import com.jalrevio.home.MainNavigationActivity
import com.jalrevio.home.com.jalrevio.main_scroll.MainScrollActivity
import com.jalrevio.live.AoVivoActivity
import com.jalrevio.network.models.Retrofit
import com.jalrevio.notification.NotificacoesActivity
import com.jalrevio.old.activities.conta.UsuarioRepository
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.activities.igreja.IgrejaRepository
import com.jalrevio.old.activities.igreja.PushNotificationViewModel
import com.jalrevio.old.api.API
import com.jalrevio.old.common.getSubscribeTopicName
import com.jalrevio.old.pagamento.CardDatabase
import com.jalrevio.old.utils.Prefs
import com.jalrevio.prayer.OracaoActivity

import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt generates Hilt_MessagingService as a FirebaseMessagingService subclass. The collaborators
 * below are constructed by hand in onCreate.
 */
@AndroidEntryPoint(FirebaseMessagingService::class)
class MessagingService : Hilt_MessagingService() {
    /**
     * These hold the title and body of the push being handled. They are reassigned at the start of
     * every onMessageReceived, and the refreshToken lambdas read them when those lambdas run, not
     * when they are created.
     */
    lateinit var titulo: String
    lateinit var mensagem: String
    /**
     * This is set in onCreate. onNewToken uses it without a check, so onNewToken must not run
     * before onCreate.
     */
    private lateinit var pushViewModel: PushNotificationViewModel
    /**
     * Because this is nullable, every ?.refreshToken call skips its lambda and shows nothing while
     * it is null. onCreate sets it.
     */
    private var usuarioViewModel: UsuarioViewModel? = null
    /**
     * Only the jalrevio_type branch uses this, to notify listeners in the same process.
     */
    private lateinit var broadcaster: LocalBroadcastManager


    /**
     * This is lazy because getString needs the service's resources, which exist only once the
     * service is attached. The first access is in onCreate, and its domainUrl is the base URL for
     * the API built there.
     */
    private val buildConfigInfo by lazy {
        BuildConfigInfo(
            340,
            "ChurchApp",
            "5.2.0",
            "com.example.churchapp",
            "",
            getString(R.string.server_domain_url),
            getString(R.string.server_push_url)
        )
    }

    override fun onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this)

        // Both repositories share one API instance.
        val api = Retrofit.getRetrofit(buildConfigInfo.domainUrl).create(API::class.java)
        val repository = IgrejaRepository(
            application,
            api,
            buildConfigInfo
        )
        pushViewModel = PushNotificationViewModel(repository)
        // The database name must stay the same, or previously stored card data would no longer be
        // found.
        val db = Room.databaseBuilder(
            application,
            CardDatabase::class.java, "ChurchApp-card-database"
        ).build()

        val usuarioRepository = UsuarioRepository(
            application,
            api,
            db,
            buildConfigInfo
        )

        // Only refreshToken is used from this view model in this service.
        usuarioViewModel = UsuarioViewModel(
            usuarioRepository,
            null
        )
    }


    /**
     * Registers the new token with the server and subscribes it to topics in the completion
     * callback. The subscriptions run only when ValidationUtil.isAppConnect returns false for this
     * service.
     */
    override fun onNewToken(token: String) {
        pushViewModel.setDeviceTokenPush(
            token,
            "com.example.churchapp"
        ) {
            if (!ValidationUtil.isAppConnect(this@MessagingService)) {
                // Both the plain "all" topic and its org-specific name from getSubscribeTopicName
                // are subscribed. Either callback sets primePushTopicoAll, so the flag alone does
                // not tell which one completed.
                this@MessagingService.pushViewModel.subscribeTopicPush(
                    token,
                    "all",
                    "com.example.churchapp"
                ) {
                    Prefs.primePushTopicoAll = true
                }
                this@MessagingService.pushViewModel.subscribeTopicPush(
                    token,
                    getSubscribeTopicName("all", buildConfigInfo.org),
                    "com.example.churchapp"
                ) {
                    Prefs.primePushTopicoAll = true
                }
                // Optional topics follow the user's notification switches. A switch that is off
                // leaves its topic unsubscribed and its prime flag unchanged. The live switch maps
                // to the "cultos" topic and the primePushTopicoVideos flag.
                if (Prefs.notificacaoNoticias) {
                    this@MessagingService.pushViewModel.subscribeTopicPush(
                        token,
                        getSubscribeTopicName("noticias", buildConfigInfo.org),
                        "com.example.churchapp"
                    ) {
                        Prefs.primePushTopicoNoticias = true
                    }
                }
                if (Prefs.notificacaoAoVivo) {
                    this@MessagingService.pushViewModel.subscribeTopicPush(
                        token,
                        getSubscribeTopicName("cultos", buildConfigInfo.org),
                        "com.example.churchapp"
                    ) {
                        Prefs.primePushTopicoVideos = true
                    }
                }
                if (Prefs.notificacaoEventos) {
                    this@MessagingService.pushViewModel.subscribeTopicPush(
                        token,
                        getSubscribeTopicName("eventos", buildConfigInfo.org),
                        "com.example.churchapp"
                    ) {
                        Prefs.primePushTopicoEventos = true
                    }
                }
            }
        }
    }

    /**
     * Picks one screen and notification type from the data keys and shows a single system
     * notification. A data push that matches no enabled branch ends up in the generic
     * notifications screen.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Without a data payload, titulo takes the notification title, falling back to the app
        // name, and mensagem the body; showNotification receives mensagem before titulo.
        titulo = remoteMessage.notification?.title ?: getString(R.string.app_name)
        mensagem = remoteMessage.notification?.body.orEmpty()

        // When data is present, its title and message replace the values set above. A missing key
        // gives an empty string, not the earlier fallback: for example, data {id_event: "5"} alone
        // shows an empty title.
        if (remoteMessage.data.isNotEmpty()) {
            titulo = remoteMessage.data["title"].orEmpty()
            mensagem = remoteMessage.data["message"].orEmpty()
            // Branches are tried in order, and the first true one wins. The first three also
            // require their Prefs switch. For example, a push with id_culto while
            // notificacaoAoVivo is off goes on to test later keys and, finding none, still appears
            // through else as a generic notification.
            when {
                remoteMessage.data.containsKey("id_culto") && Prefs.notificacaoAoVivo -> {
                    // toInt throws NumberFormatException for a value that is not a decimal
                    // integer, such as "12a". The id then travels as an Int extra.
                    val idCulto = remoteMessage.data["id_culto"]?.toInt()
                    usuarioViewModel?.refreshToken {
                        NotificationBuilder.showNotification(
                            this,
                            mensagem,
                            titulo,
                            createNotificationIntent(
                                AoVivoActivity::class.java,
                                id = idCulto
                            ),
                            NotificationBuilder.NotificationTypes.CULTO
                        )
                    }
                }
                // Unlike the other content branches, this one shows the notification at once
                // without waiting for refreshToken.
                remoteMessage.data.containsKey("id_event") && Prefs.notificacaoEventos -> {
                    val idEvent = remoteMessage.data["id_event"]?.toInt()
                    NotificationBuilder.showNotification(
                        this,
                        mensagem,
                        titulo,
                        createNotificationIntent(
                            EventoActivity::class.java,
                            id = idEvent
                        ),
                        NotificationBuilder.NotificationTypes.EVENTO
                    )
                }
                remoteMessage.data.containsKey("id_noticia") && Prefs.notificacaoNoticias -> {
                    // News, EBD, publication and devotional ids stay strings and are passed as
                    // slug, so those screens receive a String externalId. Culto, event and prayer
                    // ids are passed as Int.
                    val idNoticia = remoteMessage.data["id_noticia"]
                    usuarioViewModel?.refreshToken {
                        NotificationBuilder.showNotification(
                            this,
                            mensagem,
                            titulo,
                            createNotificationIntent(
                                NewsActivity::class.java,
                                slug = idNoticia
                            ),
                            NotificationBuilder.NotificationTypes.NOTICIA
                        )
                    }
                }
                // Prayer and the content types after it have no Prefs switch, so they are shown
                // whenever their key is present.
                remoteMessage.data.containsKey("id_oracao") -> {
                    val idOracao = remoteMessage.data["id_oracao"]?.toInt()
                    usuarioViewModel?.refreshToken {
                        NotificationBuilder.showNotification(
                            this,
                            mensagem,
                            titulo,
                            createNotificationIntent(
                                OracaoActivity::class.java,
                                id = idOracao
                            ),
                            NotificationBuilder.NotificationTypes.ORACAO
                        )
                    }
                }

                remoteMessage.data.containsKey("id_ebd") -> {
                    val idEbd = remoteMessage.data["id_ebd"]

                    usuarioViewModel?.refreshToken {
                        NotificationBuilder.showNotification(
                            this,
                            mensagem,
                            titulo,
                            createNotificationIntent(
                                EBDActivity::class.java,
                                slug = idEbd
                            ),
                            NotificationBuilder.NotificationTypes.EBD
                        )
                    }
                }

                remoteMessage.data.containsKey("id_publication") -> {
                    val idBoletim = remoteMessage.data["id_publication"]

                    usuarioViewModel?.refreshToken {
                        NotificationBuilder.showNotification(
                            this,
                            mensagem,
                            titulo,
                            createNotificationIntent(
                                PublicationActivity::class.java,
                                slug = idBoletim
                            ),
                            NotificationBuilder.NotificationTypes.PUBLICATION
                        )
                    }
                }

                remoteMessage.data.containsKey("id_devocional") -> {
                    val idDevocional = remoteMessage.data["id_devocional"]

                    usuarioViewModel?.refreshToken {
                        NotificationBuilder.showNotification(
                            this,
                            mensagem,
                            titulo,
                            createNotificationIntent(
                                DevocionalActivity::class.java,
                                slug = idDevocional
                            ),
                            NotificationBuilder.NotificationTypes.DEVOCIONAL
                        )
                    }
                }

                remoteMessage.data.containsKey("jalrevio_type") -> {

                    // equals on a nullable String returns false for null instead of throwing. Only
                    // USUARIO_ANIVERSARIO stores the current time, the title and full_body in
                    // Prefs.
                    if (remoteMessage.data["jalrevio_type"].equals("USUARIO_ANIVERSARIO")){
                        Prefs.birthdayTime = System.currentTimeMillis().toString()
                        Prefs.birthdayTitle = titulo
                        Prefs.birthdayMessage = remoteMessage.data["full_body"]
                    }

                    // Opens whichever home screen Prefs.igrejaTelaInicial names. An unknown or
                    // unset value falls back to MainScrollActivity.
                    val activity = when (Prefs.igrejaTelaInicial) {
                        "home_screen_one" -> MainScrollActivity::class.java
                        "home_screen_two" -> MainNavigationActivity::class.java
                        else -> MainScrollActivity::class.java
                    }
                    val notificationIntent = Intent(this, activity).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }

                    // This branch passes full_body, which is null when the key is absent, in place
                    // of mensagem.
                    NotificationBuilder.showNotification(
                        this,
                        remoteMessage.data["full_body"],
                        titulo,
                        notificationIntent,
                        NotificationBuilder.NotificationTypes.COMUM
                    )

                    // This goes out for every jalrevio_type, not just birthdays.
                    // LocalBroadcastManager delivers it only to receivers inside this app process.
                    val intent = Intent("birthday-listener")
                    broadcaster.sendBroadcast(intent)
                }

                else -> {
                    // Any data push not claimed by an earlier branch opens the notifications list.
                    val notificationIntent =
                        Intent(this, NotificacoesActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    usuarioViewModel?.refreshToken {
                        NotificationBuilder.showNotification(
                            this,
                            mensagem,
                            titulo,
                            notificationIntent,
                            NotificationBuilder.NotificationTypes.COMUM
                        )
                    }

                }
            }


        } else {
            // A notification-only push also opens the notifications list, using the title and body
            // set at the top of the method.
            val intent = Intent(this, NotificacoesActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            usuarioViewModel?.refreshToken {
                NotificationBuilder.showNotification(
                    this,
                    mensagem,
                    titulo,
                    intent,
                    NotificationBuilder.NotificationTypes.COMUM
                )
            }
        }

    }

    /**
     * Builds the tap intent for a content screen. id and slug are both stored under the same
     * externalId key, so if both were given the Int would overwrite the String. Every caller here
     * passes only one, and the receiving screen must read the extra with the matching type.
     */
    private fun <T> createNotificationIntent(
        activity: Class<T>,
        id: Int? = null,
        slug: String? = null
    ): Intent {
        val intent = Intent(this, activity).apply {
            // Assigning flags replaces any existing flags, unlike the addFlags calls elsewhere,
            // and leaves only FLAG_ACTIVITY_CLEAR_TOP. If the screen is already in the task, the
            // activities above it are cleared.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        slug?.let { intent.putExtra("externalId", it) }
        id?.let { intent.putExtra("externalId", it) }

        return intent
    }
}
