package com.jalrevio.old.api

import com.jalrevio.cults.Culto
import com.jalrevio.cults.ResponseAoVivo
import com.jalrevio.notification.Notificacao
import com.jalrevio.old.activities.conta.ClientesResponse
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.igreja.DeviceInstallation
import com.jalrevio.old.activities.igreja.OrganizacaoInfo
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.api.response.ResponseIgrejaVisual
import com.jalrevio.old.commom_prefs.IgrejaInfo
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The church platform's server. */
interface API {

    @GET("api/organizacoes/{slug}/igrejas")
    suspend fun getIgrejasFromOrganizacao(
        @Path("slug") slug: String,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): ClientesResponse

    @GET("api/apps/{slug}/igrejas")
    suspend fun getUniqueApps(
        @Path("slug") slug: String,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): ClientesResponse

    @GET("api/igrejas/{id}/identidade-visual")
    suspend fun getIdentidadeVisualIgreja(@Path("id") idIgreja: Int): ResponseIgrejaVisual

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

    @GET("api/igrejas/{id}")
    suspend fun getInfoIgreja360(@Path("id") idIgreja: Int): IgrejaInfo

    @GET("api/igrejas/{id}/organizacao")
    suspend fun getInfoOrganizacao(@Path("id") idIgreja: String): OrganizacaoInfo.OrganizacaoInfoResponse

    @GET("api/igrejas/{idIgreja}/eventos/{id}")
    suspend fun getEvento360(@Path("idIgreja") idIgreja: Int, @Path("id") eventoId: Int): Evento

    // Church info, menu, push and services
    /** The church's home menu; a member's token ("Bearer <token>", or null) adds the members-only items. */
    @GET("api/igrejas/{id}/menu")
    suspend fun getMenu(@Header("Authorization") token: String?, @Path("id") idIgreja: Int): List<ItemMenu>

    @POST("api/igrejas/{id}/instalacoes")
    suspend fun registerDeviceInstallation(@Path("id") idIgreja: Int, @Body installation: DeviceInstallation): ResponseBody

    @GET("api/igrejas/{id}/notificacoes")
    suspend fun getNotificacoes(@Header("Authorization") token: String, @Path("id") idIgreja: Int): List<Notificacao>

    /** The live broadcast (or the last one) and the streamed services. */
    @GET("api/igrejas/{id}/aovivo")
    suspend fun getAoVivo(@Path("id") idIgreja: Int): ResponseAoVivo

    @GET("api/igrejas/{id}/cultos")
    suspend fun getCultos(@Path("id") idIgreja: Int): List<Culto>
}
