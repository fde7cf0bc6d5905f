/*
 * Wraps the app's API service to fetch church and organization lists, visual identity, church and
 * organization info, and single events. It also stores a church's visual assets in internal
 * storage and sends push topic updates for a church. Asset download, topic updates and the event
 * lookup do extra work on top of the API call. The other public methods pass their arguments
 * straight through. The push client is built only when topics are first sent.
 */
package com.jalrevio.welcome

import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.commons.utils.FilesUtil
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.old.activities.conta.ClientesResponse
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.igreja.OrganizacaoInfo
import com.jalrevio.old.api.API
import com.jalrevio.old.api.ApiPrimeNotification
import com.jalrevio.old.api.response.IgrejaVisual
import com.jalrevio.old.api.response.ResponseIgrejaVisual
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.firebase.PushTopic
import com.jalrevio.old.utils.Prefs
import okhttp3.ResponseBody
import org.jetbrains.anko.AnkoLogger
import javax.inject.Inject

class ListaIgrejaRepository @Inject constructor(
    private val apiService: API,
    private val buildConfigInfo: BuildConfigInfo
) : AnkoLogger {
    /**
     * Built from the push API URL on first access only, so creating the repository does not create
     * this client. Only unsubscribeChurchFromTopics uses it.
     */
    private val apiNotification: ApiPrimeNotification by lazy {
        ApiPrimeNotification.create(buildConfigInfo.pushApiUrl)
    }

    /**
     * Latitude and longitude default to null and are passed unchanged, so callers without a
     * location still get a list.
     */
    suspend fun getOrganizations(slugOrganizacao: String, latitude: Double? = null, longitude: Double? = null): ClientesResponse {
        return apiService.getIgrejasFromOrganizacao(
            slugOrganizacao,
            latitude,
            longitude
        )
    }

    suspend fun getUniqueApps(slug: String, latitude: Double? = null, longitude: Double? = null): ClientesResponse {
        return apiService.getUniqueApps(slug, latitude, longitude)
    }

    suspend fun getIdentidadeVisual(idIgreja: Int): ResponseIgrejaVisual {
        return apiService.getIdentidadeVisualIgreja(idIgreja)
    }

    /**
     * Private and used only by downloadIgrejaAssetsFiles, which writes the returned body straight
     * to disk.
     */
    private suspend fun downloadFile(fileUrl: String): ResponseBody {
        return apiService.downloadFile(fileUrl)
    }

    suspend fun getInfoIgreja(idIgreja: Int): IgrejaInfo {
        return apiService.getInfoIgreja360(idIgreja)
    }

    suspend fun getInfoOrganizacao(idIgreja: String): OrganizacaoInfo.OrganizacaoInfoResponse {
        return apiService.getInfoOrganizacao(idIgreja)
    }

    /**
     * Handles up to four assets one after another in a fixed order. Each is downloaded only when
     * its object and URL are non-null, then written under "assets" with a fixed file name and the
     * church id as text. A download or write that throws stops the method, so the assets after it
     * are not fetched.
     */
    suspend fun downloadIgrejaAssetsFiles(igrejaVisual: IgrejaVisual, context: Context, idIgreja: Int) {
        val util = FilesUtil()
        igrejaVisual.imagemFundoMenu?.url?.let {
            downloadFile(it).let {
                util.writeResponseBodyToDisk(
                    it,
                    util.createFileInInternalStorage(
                        context,
                        "assets",
                        "imagemFundoMenu.jpg",
                        idIgreja.toString()
                    )
                )
            }
        }
        igrejaVisual.videoFundoMenu?.url?.let {
            downloadFile(it).let {
                util.writeResponseBodyToDisk(
                    it,
                    util.createFileInInternalStorage(
                        context,
                        "assets",
                        "videoFundoMenu.mp4",
                        idIgreja.toString()
                    )
                )
            }
        }
        igrejaVisual.logomarcaMenu?.url?.let {
            downloadFile(it).let {
                util.writeResponseBodyToDisk(
                    it,
                    util.createFileInInternalStorage(
                        context,
                        "assets",
                        "iconLogoMarcaMenu.png",
                        idIgreja.toString()
                    )
                )
            }
        }
        // Only the login logo also skips an empty URL. The other three assets are downloaded for
        // any non-null URL, empty or not.
        igrejaVisual.logomarcaLogin?.url?.let {
            if (it != "") {
                downloadFile(it).let {
                    util.writeResponseBodyToDisk(
                        it,
                        util.createFileInInternalStorage(
                            context,
                            "assets",
                            "iconLogoMarcaLogin.png",
                            idIgreja.toString()
                        )
                    )
                }
            }
        }
    }

    /**
     * Does nothing when idIgreja is 0 or the Firebase token is null. Otherwise it sends one
     * request per topic, one after another, with the server key prefixed by "key=" and false as
     * the third PushTopic argument. If a request throws, the later topics are not sent.
     */
    suspend fun unsubscribeChurchFromTopics(idIgreja: Int, pushToken: String, applicationId: String, oldEmail: String? = null) {
        // Topic names differ by build. For church 42, a build that is not app one uses "all|42",
        // while app one uses "all42".
        if (idIgreja != 0 && !ValidationUtil.isAppOne(buildConfigInfo.org)) {
            FirebaseInstanceId.getInstance().token?.let { firToken ->
                apiNotification.addTopicPush360(
                    "key=$pushToken",
                    PushTopic(
                        firToken,
                        "all|$idIgreja",
                        false,
                        applicationId
                    )
                )
                apiNotification.addTopicPush360(
                    "key=$pushToken",
                    PushTopic(
                        firToken,
                        "eventos|$idIgreja",
                        false,
                        applicationId
                    )
                )
                apiNotification.addTopicPush360(
                    "key=$pushToken",
                    PushTopic(
                        firToken,
                        "cultos|$idIgreja",
                        false,
                        applicationId
                    )
                )
                apiNotification.addTopicPush360(
                    "key=$pushToken",
                    PushTopic(
                        firToken,
                        "noticias|$idIgreja",
                        false,
                        applicationId
                    )
                )
                // The email topic exists only in the non-app-one branch, and only when an old
                // email is given.
                if (oldEmail != null) {
                    apiNotification.addTopicPush360(
                        "key=$pushToken",
                        PushTopic(
                            firToken,
                            "$oldEmail|$idIgreja",
                            false,
                            applicationId
                        )
                    )
                }
            }
        } else if (idIgreja != 0) {
            // The app one branch has no email topic, so oldEmail is ignored here.
            FirebaseInstanceId.getInstance().token?.let { firToken ->
                apiNotification.addTopicPush360(
                    "key=$pushToken",
                    PushTopic(
                        firToken,
                        "all$idIgreja",
                        false,
                        applicationId
                    )
                )
                apiNotification.addTopicPush360(
                    "key=$pushToken",
                    PushTopic(
                        firToken,
                        "eventos$idIgreja",
                        false,
                        applicationId
                    )
                )
                apiNotification.addTopicPush360(
                    "key=$pushToken",
                    PushTopic(
                        firToken,
                        "cultos$idIgreja",
                        false,
                        applicationId
                    )
                )
                apiNotification.addTopicPush360(
                    "key=$pushToken",
                    PushTopic(
                        firToken,
                        "noticias$idIgreja",
                        false,
                        applicationId
                    )
                )
            }
        }
    }

    /**
     * Reads the church from Prefs.idIgrejaSelecionada rather than taking it as a parameter, so a
     * church must already be selected when this is called.
     */
    suspend fun getEvento(eventoId: Int): Evento {
        apiService.getEvento360(Prefs.idIgrejaSelecionada, eventoId).let { evento ->
            evento.camposDinamicos = evento.camposDinamicos?.sortedBy { it.ordem }
            evento.tiposIngresso?.forEach {
                // Caps what a user may buy at the smaller of stock and per-user limit. For
                // example, quantidade 10 and limitePorUsuario 4 give 4, while quantidade 2 and
                // limit 4 give 2.
                it.quantidadePodeComprar = it.quantidade.coerceAtMost(it.limitePorUsuario)
            }
            return evento
        }
    }
}
