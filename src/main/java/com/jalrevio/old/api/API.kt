package com.jalrevio.old.api

import com.jalrevio.cults.Culto
import com.jalrevio.cults.ResponseAoVivo
import com.jalrevio.notification.Notificacao
import com.jalrevio.old.activities.conta.ClientesResponse
import com.jalrevio.old.activities.conta.ContaPorEmailResponse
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

    // Sign-up and email check
    /** The platform account with this email and its standing in the church; 404 when there is none. */
    @GET("api/igrejas/{idIgreja}/contas")
    suspend fun getContaPorEmail(@Path("idIgreja") idIgreja: Int, @Query("email") email: String): ContaPorEmailResponse

    /**
     * Creates an account, inactive until it is activated from its email, with its member record in
     * the church. Refusals come as 422 {"errors": {"email": [..]}}. dataNascimento is yyyy-MM-dd.
     */
    @FormUrlEncoded
    @POST("api/igrejas/{idIgreja}/contas")
    suspend fun cadastrarConta(
        @Path("idIgreja") idIgreja: Int,
        @Field("nome") nome: String?,
        @Field("sobrenome") sobrenome: String?,
        @Field("email") email: String?,
        @Field("senha") senha: String?,
        @Field("telefone") telefone: String?,
        @Field("dataNascimento") dataNascimento: String?
    )

    /** Creates the member record in the church of the account that is logged in with the token. */
    @FormUrlEncoded
    @POST("api/igrejas/{idIgreja}/usuarios")
    suspend fun cadastrarUsuario(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Field("nome") nome: String?,
        @Field("sobrenome") sobrenome: String?,
        @Field("telefone") telefone: String?,
        @Field("dataNascimento") dataNascimento: String?
    ): Usuario

    // Cells
    /** A page (from 1) of the church's cells by name; busca filters by name, category or neighbourhood. */
    @GET("api/igrejas/{idIgreja}/celulas")
    suspend fun getCelulas(
        @Path("idIgreja") idIgreja: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("busca") busca: String?
    ): List<com.jalrevio.old.commom_prefs.Celula>

    /** A page of the cells the member (idUsuario, their record in the church) leads or takes part in. */
    @GET("api/igrejas/{idIgreja}/usuarios/{idUsuario}/celulas")
    suspend fun getCelulasUsuario(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idUsuario") idUsuario: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): List<com.jalrevio.old.commom_prefs.Celula>

    /** The church's cell studies. */
    @GET("api/igrejas/{idIgreja}/celulas/estudos")
    suspend fun getEstudosCelula(@Path("idIgreja") idIgreja: Int): List<com.jalrevio.old.commom_prefs.ReuniaoCelula.Estudo>

    /** The cell and its coming meetings: {"celula", "reunioes"}. */
    @GET("api/igrejas/{idIgreja}/celulas/{idCelula}")
    suspend fun getDetalhesCelula(
        @Path("idIgreja") idIgreja: Int,
        @Path("idCelula") idCelula: Int
    ): com.jalrevio.old.activities.celula.DetalheCelula

    /** Asks the cell's leader to take the signed-in member in; refusals come as {"message"}. */
    @POST("api/igrejas/{idIgreja}/celulas/{idCelula}/solicitacoes")
    suspend fun solicitarParticipacaoCelula(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idCelula") idCelula: Int
    ): retrofit2.Response<com.google.gson.JsonObject>

    /** The cell's meetings, latest first, for its members and leaders. */
    @GET("api/igrejas/{idIgreja}/celulas/{idCelula}/reunioes")
    suspend fun getReunioesCelula(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idCelula") idCelula: Int
    ): List<com.jalrevio.old.commom_prefs.ReuniaoCelula>

    @GET("api/igrejas/{idIgreja}/celulas/{idCelula}/reunioes/{idReuniao}")
    suspend fun getReuniaoCelula(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idCelula") idCelula: Int,
        @Path("idReuniao") idReuniao: Int
    ): com.jalrevio.old.commom_prefs.ReuniaoCelula

    /** A leader's report of a new meeting. */
    @POST("api/igrejas/{idIgreja}/celulas/{idCelula}/reunioes")
    suspend fun reportarReuniao(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idCelula") idCelula: Int,
        @Body reportarReuniao: com.jalrevio.old.activities.celula.reuniao.ReportarReuniao
    ): com.jalrevio.old.commom_prefs.ReuniaoCelula

    /** A leader's report of a meeting already on record (a planned or a reported one). */
    @PUT("api/igrejas/{idIgreja}/celulas/{idCelula}/reunioes/{idReuniao}")
    suspend fun editarReuniao(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idCelula") idCelula: Int,
        @Path("idReuniao") idReuniao: Int,
        @Body reportarReuniao: com.jalrevio.old.activities.celula.reuniao.ReportarReuniao
    ): com.jalrevio.old.commom_prefs.ReuniaoCelula

    /** The cell's active members; id is the participation's, usuario the member record. */
    @GET("api/igrejas/{idIgreja}/celulas/{idCelula}/participantes")
    suspend fun getParticipantes(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idCelula") idCelula: Int
    ): List<com.jalrevio.old.commom_prefs.Participantes>

    /** Makes the member record usuario a member of the cell; {"message"}. */
    @FormUrlEncoded
    @POST("api/igrejas/{idIgreja}/celulas/{idCelula}/participantes")
    suspend fun cadastraParticipante(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idCelula") idCelula: Int,
        @Field("usuario") idUsuario: Int
    ): retrofit2.Response<com.google.gson.JsonObject>

    /** Ends the participation id; {"message"}. */
    @retrofit2.http.DELETE("api/igrejas/{idIgreja}/celulas/{idCelula}/participantes/{id}")
    suspend fun deletaParticipante(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idCelula") idCelula: Int,
        @Path("id") idParticipante: Int
    ): retrofit2.Response<com.google.gson.JsonObject>

    /** Registers a visitor's member record in the church. */
    @FormUrlEncoded
    @POST("api/igrejas/{idIgreja}/visitantes")
    suspend fun cadastrarVisitante(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Field("email") email: String,
        @Field("nome") nome: String,
        @Field("contato") contato: String
    ): retrofit2.Response<Usuario>
}
