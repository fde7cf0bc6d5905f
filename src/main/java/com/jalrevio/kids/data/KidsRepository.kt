/*
 * Adapts plain screen values to KidsApi calls. It prefixes the token, turns photo files into
 * multipart parts, and turns a kid into text parts with the birth date rewritten as yyyy-MM-dd.
 * resourceFlow wraps any such call into a flow of Loading and then a result. It reads the server's
 * message and removal reason from HTTP errors. The use cases pass repository calls into
 * resourceFlow. So HttpException and IOException thrown here, including by orThrow, reach the
 * screens as Error resources.
 */
package com.jalrevio.kids.data

import com.google.gson.Gson
import com.jalrevio.commons.utils.Resource
import com.jalrevio.kids.common.OnDeleteResponsibleCase
import com.jalrevio.kids.data.model.Family
import com.jalrevio.kids.data.model.Kid
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import retrofit2.Response

/** The kids' calls with the member's token; photos go as multipart files. */
class KidsRepository @Inject constructor(private val api: KidsApi) {

    /**
     * Builds the Authorization value for every call; for example, token abc becomes "Bearer abc".
     */
    private fun bearer(token: String) = "Bearer $token"

    suspend fun getFamily(token: String, idIgreja: Int) = api.getFamily(bearer(token), idIgreja)

    suspend fun putFamilyName(token: String, name: String, id: Int) = api.putFamilyName(bearer(token), id, name)

    suspend fun putFamilyImage(token: String, family: Family, image: File) =
        api.putFamilyImage(bearer(token), family.id, imagePart(image))

    /**
     * orThrow checks the Response. A refused removal therefore becomes an HttpException whose
     * error body resourceFlow can read.
     */
    suspend fun deleteResponsible(token: String, family: Family, responsible: Family.Responsavel) =
        api.deleteResponsible(bearer(token), family.id, responsible.id).orThrow()

    suspend fun deleteInvitedResponsible(token: String, family: Family, responsible: Family.Responsavel) =
        api.deleteInvitedResponsible(bearer(token), family.id, responsible.id).orThrow()

    /** dateFormat is the pattern of kid.birthDate; the server takes yyyy-MM-dd. */
    suspend fun postKid(token: String, idIgreja: Int, idFamilia: Int, kid: Kid, file: File?, dateFormat: String) =
        api.postKid(bearer(token), idIgreja, idFamilia, kidFields(kid, dateFormat), file?.let(::imagePart))

    suspend fun putKid(token: String, idIgreja: Int, idFamilia: Int, id: Int?, kid: Kid, file: File?, dateFormat: String) =
        api.putKid(bearer(token), idIgreja, idFamilia, id, kidFields(kid, dateFormat), file?.let(::imagePart))

    suspend fun getCheckinList(token: String, idFamily: Int) = api.getCheckinList(bearer(token), idFamily)

    suspend fun postCheckin(token: String, kid: Kid, idIgreja: Int, idFamily: Int) =
        api.postCheckin(bearer(token), idIgreja, idFamily, kid.id)

    suspend fun validateQrCode(token: String, idIgreja: Int, code: String) = api.validateQrCode(bearer(token), idIgreja, code)

    suspend fun getCheckoutList(token: String, idFamily: Int) = api.getCheckoutList(bearer(token), idFamily)

    suspend fun getCheckinInfo(token: String, idFamily: Int, kidId: Int) = api.getCheckinInfo(bearer(token), idFamily, kidId)

    suspend fun postCheckout(token: String, checkinId: Int) = api.postCheckout(bearer(token), checkinId)

    /**
     * Returns the response unchanged on a 2xx status. Otherwise it throws an HttpException that
     * carries the response, so its error body is still available.
     */
    private fun Response<Unit>.orThrow() = also { if (!isSuccessful) throw HttpException(this) }

    /**
     * Builds one text/plain part per non-null kid value. Null values are dropped, so an unset
     * field is left out instead of being sent empty. Booleans go through toString, so true is sent
     * as "true".
     */
    private fun kidFields(kid: Kid, dateFormat: String): Map<String, RequestBody> {
        // Parses the screen's text with the device locale, then formats it as yyyy-MM-dd with US
        // digits. For example, with the pattern dd/MM/yyyy, 05/03/2015 becomes 2015-03-05. Text
        // that doesn't match the pattern makes parse throw ParseException.
        val birthDate = kid.birthDate?.let { SimpleDateFormat(dateFormat, Locale.getDefault()).parse(it) }
            ?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) }
        return mapOf(
            "name" to kid.name, "lastName" to kid.lastName, "birthDate" to birthDate, "gender" to kid.gender,
            "hasAllergies" to kid.hasAllergies, "allergiesDescription" to kid.allergiesDescription,
            "hasMedicalObservations" to kid.hasMedicalObservations,
            "medicalObservationsDescription" to kid.medicalObservationsDescription,
            "specialNeeds" to kid.specialNeeds, "specialNeedsDescription" to kid.specialNeedsDescription
        ).mapNotNull { (name, value) -> value?.let { name to RequestBody.create(MediaType.parse("text/plain"), it.toString()) } }
            .toMap()
    }

    /**
     * Sent as the image form field, with the file's own name and the image/jpeg type; the picker's
     * cache files end in .jpg.
     */
    private fun imagePart(file: File) =
        MultipartBody.Part.createFormData("image", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
}

/** The server's error reply: its message and, for a refused removal, the reason. */
private class KidsError(val message: String?, val reason: OnDeleteResponsibleCase?)

/**
 * A use case's flow: Loading, then Success with the call's result, or Error with the server's
 * message and whatever errorData makes of the server's reason.
 */
fun <T> resourceFlow(
    errorData: (OnDeleteResponsibleCase?) -> T? = { null },
    call: suspend () -> T
): Flow<Resource<T>> = flow {
    // Loading is emitted first, so the screen can show its loader before the call runs.
    emit(Resource.Loading())
    val result: Resource<T> = try {
        Resource.Success(call())
    } catch (e: HttpException) {
        // The error body is read once and parsed as JSON. A missing, empty or non-JSON body leaves
        // error as null, giving a null message and errorData(null).
        val error = runCatching { Gson().fromJson(e.response()?.errorBody()?.string(), KidsError::class.java) }.getOrNull()
        // errorData turns the server's reason into the Error's data; the default discards it.
        Resource.Error(error?.message, errorData(error?.reason))
    } catch (e: IOException) {
        // A network failure carries only the exception's message, with no data.
        Resource.Error(e.message)
    }
    emit(result)
}
