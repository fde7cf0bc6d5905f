/*
 * Retrofit interface for the kids endpoints. Every call is a suspend function whose Authorization
 * header KidsRepository fills with a Bearer token. Family and kid writes send form-encoded or
 * multipart bodies. Check-in and check-out calls return NetworkData wrappers, whose data field the
 * screens read. On a non-2xx reply, the calls typed with a body throw HttpException. The two
 * deletes, typed as Response, return instead and leave the status check to their caller.
 */
package com.jalrevio.kids.data

import com.jalrevio.commons.utils.NetworkData
import com.jalrevio.kids.data.model.Checkin
import com.jalrevio.kids.data.model.Checkout
import com.jalrevio.kids.data.model.Family
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.data.model.RequestCheckin
import com.jalrevio.kids.data.model.ResponseQRCode
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path

/** The kids' calls of the church platform's server; each takes "Bearer <token>". */
interface KidsApi {

    /** The signed-in member's family in the church. */
    @GET("api/igrejas/{idIgreja}/kids/familia")
    suspend fun getFamily(@Header("Authorization") auth: String, @Path("idIgreja") idIgreja: Int): Family

    /**
     * Form-encoded, so the new name goes as a single name field. The reply is parsed as the
     * Family.
     */
    @FormUrlEncoded
    @PUT("api/kids/familias/{id}")
    suspend fun putFamilyName(@Header("Authorization") auth: String, @Path("id") id: Int, @Field("name") name: String): Family

    /**
     * Sends the photo as a single multipart part, and the reply is parsed as the Family.
     */
    @Multipart
    @POST("api/kids/familias/{id}/foto")
    suspend fun putFamilyImage(@Header("Authorization") auth: String, @Path("id") id: Int, @Part image: MultipartBody.Part): Family

    // Response, as the reply to a removal is a 204 without a body.
    @DELETE("api/kids/familias/{id}/responsaveis/{idResponsavel}")
    suspend fun deleteResponsible(@Header("Authorization") auth: String, @Path("id") id: Int, @Path("idResponsavel") idResponsavel: Int): Response<Unit>

    /**
     * Same shape as deleteResponsible, for an invited responsible. Its id fills the idResponsavel
     * segment.
     */
    @DELETE("api/kids/familias/{id}/convidados/{idResponsavel}")
    suspend fun deleteInvitedResponsible(@Header("Authorization") auth: String, @Path("id") id: Int, @Path("idResponsavel") idResponsavel: Int): Response<Unit>

    /**
     * Each map entry becomes its own text part. Retrofit omits a null image part, so a kid can be
     * registered without a photo. JvmSuppressWildcards keeps the value type exactly RequestBody,
     * so Retrofit can pick a converter for it.
     */
    @Multipart
    @POST("api/igrejas/{idIgreja}/kids/familias/{idFamilia}/criancas")
    suspend fun postKid(
        @Header("Authorization") auth: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idFamilia") idFamilia: Int,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part image: MultipartBody.Part?
    ): Kid

    /**
     * Same parts as postKid, sent with PUT and the kid's id in the path. Retrofit throws for a
     * null path value, so the caller must supply the id.
     */
    @Multipart
    @PUT("api/igrejas/{idIgreja}/kids/familias/{idFamilia}/criancas/{id}")
    suspend fun putKid(
        @Header("Authorization") auth: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idFamilia") idFamilia: Int,
        @Path("id") id: Int?,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part image: MultipartBody.Part?
    ): Kid

    /** The family's kids that can be checked in now. */
    @GET("api/kids/familias/{id}/checkin")
    suspend fun getCheckinList(@Header("Authorization") auth: String, @Path("id") idFamily: Int): NetworkData<List<Kid>>

    /**
     * Requests a check-in for one kid, which validateQrCode later confirms. Retrofit skips a null
     * form field, so a kid without an id sends no kidId.
     */
    @FormUrlEncoded
    @POST("api/igrejas/{idIgreja}/kids/familias/{idFamilia}/checkins")
    suspend fun postCheckin(
        @Header("Authorization") auth: String,
        @Path("idIgreja") idIgreja: Int,
        @Path("idFamilia") idFamilia: Int,
        @Field("kidId") kidId: Int?
    ): NetworkData<RequestCheckin>

    /** Confirms the member's check-in requests with the code of the room's QR code. */
    @FormUrlEncoded
    @POST("api/igrejas/{idIgreja}/kids/qrcode")
    suspend fun validateQrCode(
        @Header("Authorization") auth: String,
        @Path("idIgreja") idIgreja: Int,
        @Field("code") code: String
    ): NetworkData<ResponseQRCode>

    /** The family's kids checked in now. */
    @GET("api/kids/familias/{id}/checkout")
    suspend fun getCheckoutList(@Header("Authorization") auth: String, @Path("id") idFamily: Int): NetworkData<List<Kid>>

    /**
     * Fetches the open check-in of one kid of the family. The ticket screen shows it, and its id
     * is what postCheckout closes.
     */
    @GET("api/kids/familias/{id}/criancas/{idCrianca}/checkin")
    suspend fun getCheckinInfo(
        @Header("Authorization") auth: String,
        @Path("id") idFamily: Int,
        @Path("idCrianca") kidId: Int
    ): NetworkData<Checkin>

    /**
     * Closes the check-in with this id, with no request body.
     */
    @POST("api/kids/checkins/{id}/checkout")
    suspend fun postCheckout(@Header("Authorization") auth: String, @Path("id") checkinId: Int): NetworkData<Checkout>
}
