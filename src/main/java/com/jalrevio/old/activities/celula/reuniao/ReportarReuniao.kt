/*
 * Describes a cell meeting report that Gson turns into JSON. The three Date fields carry a
 * field-level JsonAdapter, so Gson writes them through HoraDoRelogio instead of its default Date
 * format, and every other field is written as it stands. Gson handles a null Date itself before
 * the serializer is reached, so serialize only ever gets a real Date.
 */
package com.jalrevio.old.activities.celula.reuniao

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.io.Serializable
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A meeting report as the leader sends it: whether the meeting happened (flagAconteceu) or why
 * not (motivo), its date and times, the study or free theme (flagAssunto = by study), the
 * offering, the rating, the host, the place (descricao), who was present and the visitors' ids.
 */
data class ReportarReuniao(
    @field:JsonAdapter(HoraDoRelogio::class) val data: Date?,
    val flagAconteceu: Boolean,
    val motivo: String?,
    @field:JsonAdapter(HoraDoRelogio::class) val horarioInicio: Date?,
    @field:JsonAdapter(HoraDoRelogio::class) val horarioTermino: Date?,
    val estudo: Int?,
    val descricaoTemaLivre: String?,
    val flagHouveOferta: Boolean?,
    val oferta: String?,
    val nota: Int?,
    val observacoesOferta: String?,
    val anfitriao: Int?,
    val descricao: String?,
    val presencas: ArrayList<Presenca>?,
    val visitantes: List<Int>?,
    val flagAssunto: Boolean
) : Serializable

/**
 * The date and time the leader typed (read in the device's zone), sent as that clock time in UTC,
 * as in "2024-03-10T19:30:00Z": the app shows meeting times in UTC, so they read back unchanged.
 */
internal class HoraDoRelogio : JsonSerializer<Date> {
    /**
     * No zone is set on the formatter, so it uses the device's default, and the Z is a literal
     * character rather than an offset. Locale.US keeps the digits ASCII. A new formatter is built
     * on every call because SimpleDateFormat is not thread-safe.
     */
    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(src))
}
