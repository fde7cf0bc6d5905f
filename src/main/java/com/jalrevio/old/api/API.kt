/*
 * Declares the church platform's HTTP endpoints as suspend functions that Retrofit turns into
 * requests. @Path arguments fill the placeholders, @Query and @Field values become query
 * parameters and form fields, and @Body objects are serialised. Almost every call is scoped to a
 * church by its numeric id. Calls made for a member take the whole Authorization header value from
 * the caller, because nothing here adds a prefix. With a plain return type, a non-2xx reply
 * surfaces as an exception from the call. Calls returning Response<...> let the caller read
 * statuses such as 204 or 422 itself.
 */
package com.jalrevio.old.api

import com.jalrevio.communication.Comunicado
import com.jalrevio.cults.Culto
import com.jalrevio.cults.ResponseAoVivo
import com.jalrevio.ministries.domain.model.Ministry
import com.jalrevio.ministries.domain.model.SocialProject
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
import com.jalrevio.old.activities.doacao.DoacaoConta
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.InscricaoEvento
import com.jalrevio.old.activities.eventos.ResultadoPagamento
import com.jalrevio.old.activities.eventos.atualiza_dados.model.State
import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.old.activities.igreja.DeviceInstallation
import com.jalrevio.old.activities.igreja.LocalIgreja
import com.jalrevio.old.activities.igreja.OrganizacaoInfo
import com.jalrevio.old.activities.louvor.Louvor
import com.jalrevio.old.activities.louvor.Tema
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.activities.oracoes.Oracao
import com.jalrevio.old.activities.oracoes.ResponseMensagem
import com.jalrevio.old.activities.videos.Video
import com.jalrevio.old.api.response.ResponseIgrejaVisual
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.prayer_plan.Purpose
import com.jalrevio.streaming.EpisodioPodcast
import com.jalrevio.vela.Vela
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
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

    /**
     * Takes the same coordinates and gives the same reply type as getIgrejasFromOrganizacao, but
     * the slug picks an app rather than an organization.
     */
    @GET("api/apps/{slug}/igrejas")
    suspend fun getUniqueApps(
        @Path("slug") slug: String,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): ClientesResponse

    /**
     * The reply wraps IgrejaVisual in a nullable identidadeVisual, so callers must null-check both
     * that wrapper and each image inside it.
     */
    @GET("api/igrejas/{id}/identidade-visual")
    suspend fun getIdentidadeVisualIgreja(@Path("id") idIgreja: Int): ResponseIgrejaVisual

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

    /**
     * Sent without an Authorization header. It takes the church id as Int, while
     * getInfoOrganizacao takes it as a String for the same kind of {id} segment.
     */
    @GET("api/igrejas/{id}")
    suspend fun getInfoIgreja360(@Path("id") idIgreja: Int): IgrejaInfo

    /**
     * The String is put into the path as given, so it has to be the church's id in text form.
     */
    @GET("api/igrejas/{id}/organizacao")
    suspend fun getInfoOrganizacao(@Path("id") idIgreja: String): OrganizacaoInfo.OrganizacaoInfoResponse

    /**
     * Both ids are Int path values, so swapping idIgreja and eventoId still compiles but asks for
     * another church's event.
     */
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

    /**
     * The reply is a raw ResponseBody that is never parsed. Only the status matters, and a non-2xx
     * status still throws.
     */
    @POST("api/igrejas/{id}/instalacoes")
    suspend fun registerDeviceInstallation(@Path("id") idIgreja: Int, @Body installation: DeviceInstallation): ResponseBody

    /**
     * Here the token is a non-null String, unlike getMenu's, so this call can only be made for a
     * signed-in member.
     */
    @GET("api/igrejas/{id}/notificacoes")
    suspend fun getNotificacoes(@Header("Authorization") token: String, @Path("id") idIgreja: Int): List<Notificacao>

    /** The live broadcast (or the last one) and the streamed services. */
    @GET("api/igrejas/{id}/aovivo")
    suspend fun getAoVivo(@Path("id") idIgreja: Int): ResponseAoVivo

    /**
     * The church's services as a flat list, read without an Authorization header.
     */
    @GET("api/igrejas/{id}/cultos")
    suspend fun getCultos(@Path("id") idIgreja: Int): List<Culto>

    // Account calls
    @FormUrlEncoded
    @POST("api/auth/login")
    suspend fun login360(@Field("email") email: String, @Field("senha") senha: String): LoginResponse

    /**
     * Trades a refresh token for a fresh LoginResponse, the same type login360 answers, so both
     * replies are read with one model.
     */
    @FormUrlEncoded
    @POST("api/auth/refresh")
    suspend fun refreshToken(@Field("refreshToken") refreshToken: String): LoginResponse

    /**
     * The account behind the header value passed in. Member records in a church come from
     * getUsuarios instead.
     */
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

    /**
     * Null form fields are left out of the request. For example, passing only telefone sends one
     * field, and dataNascimento and cpf are not in the body at all.
     */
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

    /**
     * Keyed by the account's userId in the path, not by a church member record, and not scoped to
     * any church.
     */
    @GET("api/contas/{userId}/documentos")
    suspend fun getUserDocuments(@Header("Authorization") authorization: String, @Path("userId") userId: Int): DocumentosResponse

    /**
     * The country list is read without a token, while getStates for one country takes an
     * Authorization header.
     */
    @GET("api/paises")
    suspend fun getPaises(): List<ObjetoSpinnerPais>

    /**
     * The country is picked by a text slug in the path, not by a numeric id.
     */
    @GET("api/paises/{slug}/estados")
    suspend fun getStates(@Header("Authorization") authorization: String, @Path("slug") slug: String): List<State>

    /**
     * nome, sobrenome, sexo and observacoes are non-null, so callers must pass a string for each.
     * A null dataNascimento is simply left out of the form.
     */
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

    /**
     * Sends the same form as cadastrarCrianca, but with PUT to the child's id, which is taken here
     * as a String.
     */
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

    /**
     * pais is the only nullable field, so it alone can be left out of the form. Every other part
     * of the address must be passed as a string.
     */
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

    /**
     * Sends the same form as cadastrarEndereco, but with PUT to the address id, which is taken as
     * a String.
     */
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
    // Songs and ministries
    @GET("api/igrejas/{id}/louvores")
    suspend fun getLouvores(@Path("id") idIgreja: Int): List<Louvor>

    /** Each group of the church's songs with the themes under it. */
    @GET("api/igrejas/{id}/louvores/temas")
    suspend fun getTemasLouvores(@Path("id") idIgreja: Int): List<Tema>

    /**
     * Needs an Authorization header, unlike the song calls above. getMinistryById fetches one of
     * these ministries with its social projects.
     */
    @GET("api/igrejas/{id}/ministerios")
    suspend fun getMinistries(@Header("Authorization") authorization: String, @Path("id") idIgreja: Int): List<Ministry>

    /** The ministry with its social projects. */
    @GET("api/igrejas/{id}/ministerios/{ministryId}")
    suspend fun getMinistryById(
        @Header("Authorization") authorization: String,
        @Path("id") idIgreja: Int,
        @Path("ministryId") ministryId: Int
    ): Ministry

    /**
     * One social project, addressed by church id and project id, with the same header that
     * getMinistryById takes.
     */
    @GET("api/igrejas/{id}/projetos-sociais/{projectId}")
    suspend fun getSocialProjectById(
        @Header("Authorization") authorization: String,
        @Path("id") idIgreja: Int,
        @Path("projectId") projectId: Int
    ): SocialProject
    // Account screen
    @GET("api/conta/filhos")
    suspend fun getFilhos(@Header("Authorization") authorization: String): List<FilhoUsuario>

    /**
     * Every saved address of the account, whereas getEndereco answers only the last one saved.
     */
    @GET("api/conta/enderecos")
    suspend fun getEnderecos(@Header("Authorization") authorization: String): List<EnderecoUsuario>

    /** Deletes the signed-in account and its data; the server answers 204 without a body. */
    @DELETE("api/auth/user")
    suspend fun excluirConta(@Header("Authorization") authorization: String): Response<Unit>
    // Church info and communication
    /** The church's communications of one kind (tipo: noticias, devocionais, ebd, publicacoes), newest first. */
    @GET("api/igrejas/{id}/{tipo}")
    suspend fun getComunicados(@Path("id") idIgreja: Int, @Path("tipo") tipo: String): List<Comunicado>

    /** One communication of the kind, by its id or its slug. */
    @GET("api/igrejas/{id}/{tipo}/{item}")
    suspend fun getComunicado(@Path("id") idIgreja: Int, @Path("tipo") tipo: String, @Path("item") idOuSlug: String): Comunicado

    /** Marks every notification of the member in the church seen; answers the inbox. */
    @POST("api/igrejas/{id}/notificacoes/vistas")
    suspend fun marcaNotificacoesVistas(@Header("Authorization") token: String, @Path("id") idIgreja: Int): List<Notificacao>

    /** The accounts the church takes donations in. */
    @GET("api/igrejas/{id}/contas-doacao")
    suspend fun getContasDoacao(@Path("id") idIgreja: Int): List<DoacaoConta>

    /** The candle module's messages, newest first. */
    @GET("api/igrejas/{id}/vela")
    suspend fun getVela(@Path("id") idIgreja: Int): List<Vela>

    /** The places where the church meets. */
    @GET("api/igrejas/{id}/locais")
    suspend fun getLocaisIgrejas(@Path("id") idIgreja: Int): List<LocalIgreja>
    // Events and tickets
    /** The church's events, from and until a day (yyyy-MM-dd) when given. */
    @GET("api/igrejas/{idIgreja}/eventos")
    suspend fun getEventos(
        @Path("idIgreja") idIgreja: Int,
        @Query("dataInicio") dataInicio: String?,
        @Query("dataFim") dataFim: String?
    ): List<Evento>

    /** The member's tickets for the event. */
    @GET("api/igrejas/{idIgreja}/eventos/{id}/ingressos")
    suspend fun getIngressosEvento(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("id") idEvento: Int
    ): List<Ingresso>

    /** Registers free tickets, or paid ones to be paid in cash or by transfer (inscricao.metodoPagamento). */
    @POST("api/igrejas/{idIgreja}/eventos/{id}/inscricoes")
    suspend fun fazerInscricaoEvento(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("id") idEvento: Int,
        @Body inscricao: InscricaoEvento
    ): List<Ingresso>

    /** Pays the tickets with inscricao.cartao; they are issued only when the payment goes through. */
    @POST("api/igrejas/{idIgreja}/eventos/{id}/pagamentos")
    suspend fun pagarIngressosCartao(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("id") idEvento: Int,
        @Body inscricao: InscricaoEvento
    ): ResultadoPagamento

    /**
     * Changes who uses a ticket by sending utilizador as a form field. The ticket is addressed by
     * its own id alone, with no church or event in the path.
     */
    @FormUrlEncoded
    @PUT("api/ingressos/{id}")
    suspend fun editarUtilizadorIngresso(
        @Header("Authorization") authorization: String,
        @Path("id") idIngresso: Int,
        @Field("utilizador") utilizador: String
    ): Ingresso

    // Prayers and the prayer plan
    /** The church's prayer requests, newest first, each with its comments and who is praying. */
    @GET("api/igrejas/{idIgreja}/oracoes")
    suspend fun getOracoes(@Path("idIgreja") idIgreja: Int): List<Oracao>

    /**
     * One prayer request, read without a token like getOracoes. It has the same Oracao shape that
     * curtirOracao answers.
     */
    @GET("api/igrejas/{idIgreja}/oracoes/{id}")
    suspend fun getOracao(@Path("idIgreja") idIgreja: Int, @Path("id") id: Int): Oracao

    /** Adds the account userId (the token's) to those praying; answers the request. */
    @FormUrlEncoded
    @POST("api/igrejas/{idIgreja}/oracoes/{id}/orando")
    suspend fun curtirOracao(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("id") id: Int,
        @Field("userId") userId: Int
    ): Oracao

    /**
     * Like curtirOracao, it sends userId in the form next to the token in the header. It answers a
     * ResponseMensagem rather than the updated Oracao.
     */
    @FormUrlEncoded
    @POST("api/igrejas/{idIgreja}/oracoes/{id}/mensagens")
    suspend fun enviarMensagem(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("id") id: Int,
        @Field("userId") userId: Int,
        @Field("mensagem") mensagem: String
    ): ResponseMensagem

    /** Deletes a request of the token's account (204). */
    @DELETE("api/igrejas/{idIgreja}/oracoes/{id}")
    suspend fun excluirOracao(
        @Header("Authorization") authorization: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("id") id: Int
    ): Response<Unit>

    /** The token's account's prayer purposes, newest first, with their day, progress and check-ins. */
    @GET("api/plano-oracao/propositos")
    suspend fun getPropositos(@Header("Authorization") authorization: String): List<Purpose>

    /** A new purpose, starting today. horaLembrete is HH:mm, sent when lembrete is true. */
    @FormUrlEncoded
    @POST("api/plano-oracao/propositos")
    suspend fun criarProposito(
        @Header("Authorization") authorization: String,
        @Field("titulo") titulo: String,
        @Field("dias") dias: Int,
        @Field("lembrete") lembrete: Boolean,
        @Field("horaLembrete") horaLembrete: String?
    ): Purpose

    /**
     * Sends the same form as criarProposito, but with PUT to the purpose id. A null horaLembrete
     * is left out of the form.
     */
    @FormUrlEncoded
    @PUT("api/plano-oracao/propositos/{id}")
    suspend fun editarProposito(
        @Header("Authorization") authorization: String,
        @Path("id") id: Int,
        @Field("titulo") titulo: String,
        @Field("dias") dias: Int,
        @Field("lembrete") lembrete: Boolean,
        @Field("horaLembrete") horaLembrete: String?
    ): Purpose

    /**
     * Returning Response<Unit> accepts a reply with no body. The caller checks isSuccessful itself
     * instead of catching an exception.
     */
    @DELETE("api/plano-oracao/propositos/{id}")
    suspend fun excluirProposito(@Header("Authorization") authorization: String, @Path("id") id: Int): Response<Unit>

    /** Today's check-in; refused (409) when there is one already, (422) when the purpose is over. */
    @POST("api/plano-oracao/propositos/{id}/checkins")
    suspend fun fazerCheckIn(@Header("Authorization") authorization: String, @Path("id") id: Int): Purpose
    // Live, videos, podcasts and radio
    /** The church's videos, newest first. */
    @GET("api/igrejas/{id}/videos")
    suspend fun getVideos(@Path("id") idIgreja: Int): List<Video>

    /** The episodes of the church's podcast, or of the podcast with the anchor, newest first. */
    @GET("api/igrejas/{id}/podcasts")
    suspend fun getPodcast(@Path("id") idIgreja: Int, @Query("anchor") anchor: String?): List<EpisodioPodcast>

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

    /**
     * One meeting, addressed by church, cell and meeting ids in that order. It has the same
     * ReuniaoCelula shape that reportarReuniao and editarReuniao answer.
     */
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
