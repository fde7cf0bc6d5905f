package com.jalrevio.old.api

import com.jalrevio.cults.Culto
import com.jalrevio.cults.ResponseAoVivo
import com.jalrevio.notification.Notificacao
import com.jalrevio.old.activities.conta.ClientesResponse
import com.jalrevio.old.activities.conta.DocumentosResponse
import com.jalrevio.old.activities.conta.EnderecoUsuario
import com.jalrevio.old.activities.conta.FilhoUsuario
import com.jalrevio.old.activities.conta.LoginResponse
import com.jalrevio.old.activities.conta.ObjetoSpinnerPais
import com.jalrevio.old.activities.conta.User360Response
import com.jalrevio.old.activities.conta.UsuariosResponse
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.atualiza_dados.model.State
import com.jalrevio.old.activities.igreja.DeviceInstallation
import com.jalrevio.old.activities.igreja.OrganizacaoInfo
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.api.response.ResponseIgrejaVisual
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.commom_prefs.Usuario
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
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

    /** Moves the signed-in account's member record to the church idIgreja; answers the moved record. */
    @FormUrlEncoded
    @PUT("api/conta/usuarios/{id}/igreja")
    suspend fun trocaIgrejaUsuario(
        @Header("Authorization") authorization: String,
        @Path("id") idUsuario: Int,
        @Field("idIgreja") idIgreja: Int
    ): Usuario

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

    // Account calls
    @FormUrlEncoded
    @POST("api/auth/login")
    suspend fun login360(@Field("email") email: String, @Field("senha") senha: String): LoginResponse

    @FormUrlEncoded
    @POST("api/auth/refresh")
    suspend fun refreshToken(@Field("refreshToken") refreshToken: String): LoginResponse

    @GET("api/auth/user")
    suspend fun getUser360(@Header("Authorization") authorization: String): User360Response

    /** The church's member records: an account's (userId), or found by email or by name. */
    @GET("api/igrejas/{idIgreja}/usuarios")
    suspend fun getUsuarios(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Query("userId") userId: Int?,
        @Query("email") email: String?,
        @Query("nome") nome: String?
    ): UsuariosResponse

    @FormUrlEncoded
    @PUT("api/igrejas/{idIgreja}/usuarios/{id}")
    suspend fun atualizaUsuario(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("id") idUsuario: Int,
        @Field("telefone") telefone: String?,
        @Field("dataNascimento") dataNascimento: String?,
        @Field("cpf") cpf: String?
    ): Usuario

    @GET("api/contas/{userId}/documentos")
    suspend fun getUserDocuments(@Header("Authorization") authorization: String, @Path("userId") userId: Int): DocumentosResponse

    @GET("api/paises")
    suspend fun getPaises(): List<ObjetoSpinnerPais>

    @GET("api/paises/{slug}/estados")
    suspend fun getStates(@Header("Authorization") authorization: String, @Path("slug") slug: String): List<State>

    @FormUrlEncoded
    @POST("api/conta/filhos")
    suspend fun cadastrarCrianca(
        @Header("Authorization") authorization: String,
        @Field("nome") nome: String,
        @Field("sobrenome") sobrenome: String,
        @Field("sexo") sexo: String,
        @Field("observacoes") observacoes: String,
        @Field("dataNascimento") dataNascimento: String?
    ): FilhoUsuario

    @FormUrlEncoded
    @PUT("api/conta/filhos/{id}")
    suspend fun alterarCrianca(
        @Header("Authorization") authorization: String,
        @Path("id") idCrianca: String,
        @Field("nome") nome: String,
        @Field("sobrenome") sobrenome: String,
        @Field("sexo") sexo: String,
        @Field("observacoes") observacoes: String,
        @Field("dataNascimento") dataNascimento: String?
    ): FilhoUsuario

    /** The address the member saved last. */
    @GET("api/conta/endereco")
    suspend fun getEndereco(@Header("Authorization") authorization: String): EnderecoUsuario

    @FormUrlEncoded
    @POST("api/conta/enderecos")
    suspend fun cadastrarEndereco(
        @Header("Authorization") authorization: String,
        @Field("logradouro") logradouro: String,
        @Field("complemento") complemento: String,
        @Field("cidade") cidade: String,
        @Field("estado") estado: String,
        @Field("pais") pais: Int?,
        @Field("codigoPostal") codigoPostal: String,
        @Field("categoria") categoria: String,
        @Field("bairro") bairro: String,
        @Field("numero") numero: String
    ): EnderecoUsuario

    @FormUrlEncoded
    @PUT("api/conta/enderecos/{id}")
    suspend fun atualizarEndereco(
        @Header("Authorization") authorization: String,
        @Path("id") idEndereco: String,
        @Field("logradouro") logradouro: String,
        @Field("complemento") complemento: String,
        @Field("cidade") cidade: String,
        @Field("estado") estado: String,
        @Field("pais") pais: Int?,
        @Field("codigoPostal") codigoPostal: String,
        @Field("categoria") categoria: String,
        @Field("bairro") bairro: String,
        @Field("numero") numero: String
    ): EnderecoUsuario
}
