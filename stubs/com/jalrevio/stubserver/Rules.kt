// Stand-in for the church platform's server, which can't be had here.
// The few generic rules the routes share: login and tokens, text search, distance, paging and
// static files. Every answer is computed from the server's state.
package com.jalrevio.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.security.SecureRandom
import java.text.Normalizer
import java.util.Base64
import java.util.Locale

// ---- Login and tokens ----

/** The collection that holds the accounts people log in with. */
const val ACCOUNTS = "accounts"

/** An access token and the refresh token that can trade it for a new pair. */
class Tokens(val accessToken: String, val refreshToken: String, val accountId: Int)

/** In-memory token table: opaque random token -> account id, for access and refresh tokens. */
class TokenTable {
    private val random = SecureRandom()
    private val access = HashMap<String, Int>()
    private val refresh = HashMap<String, Int>()

    @Synchronized
    fun issue(accountId: Int): Tokens {
        val t = Tokens(newToken(), newToken(), accountId)
        access[t.accessToken] = accountId
        refresh[t.refreshToken] = accountId
        return t
    }

    @Synchronized
    fun accountFor(accessToken: String?): Int? = if (accessToken == null) null else access[accessToken]

    /** Trades a refresh token for a new pair (the old refresh token is used up); null if unknown. */
    @Synchronized
    fun refresh(refreshToken: String?): Tokens? {
        val accountId = (if (refreshToken == null) null else refresh.remove(refreshToken)) ?: return null
        return issue(accountId)
    }

    @Synchronized
    fun revoke(token: String?) {
        if (token == null) return
        access.remove(token)
        refresh.remove(token)
    }

    /** Logs the account out everywhere. */
    @Synchronized
    fun revokeAccount(accountId: Int) {
        access.values.removeAll { it == accountId }
        refresh.values.removeAll { it == accountId }
    }

    /** Makes every access token stale while refresh tokens still work (to test the refresh path). */
    @Synchronized
    fun expireAccessTokens() = access.clear()

    @Synchronized
    fun clear() {
        access.clear()
        refresh.clear()
    }

    private fun newToken(): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}

/**
 * The account whose login field (any of [loginFields], compared trimmed and case-insensitively)
 * is [login] and whose [passwordField] equals [password]; null when none.
 */
fun checkLogin(
    login: String?,
    password: String?,
    collection: String = ACCOUNTS,
    loginFields: List<String> = listOf("email"),
    passwordField: String = "password"
): JsonObject? {
    val who = login?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    if (password == null) return null
    return ChurchServer.store.first(collection) { a ->
        loginFields.any { f -> a.string(f)?.trim().equals(who, ignoreCase = true) } && a.string(passwordField) == password
    }
}

/** The account id of the request's bearer token, or null. */
fun Request.accountIdOrNull(): Int? = ChurchServer.tokens.accountFor(bearerToken)

/** The account record of the request's bearer token, or null. */
fun Request.accountOrNull(collection: String = ACCOUNTS): JsonObject? =
    accountIdOrNull()?.let { ChurchServer.store.find(collection, it) }

/** The account record of the request's bearer token; otherwise a 401 {"message"}. */
fun Request.requireAccount(collection: String = ACCOUNTS): JsonObject {
    if (bearerToken == null) unauthorized("Missing bearer token")
    val id = accountIdOrNull() ?: unauthorized("Invalid or expired token")
    return ChurchServer.store.find(collection, id) ?: unauthorized("Account no longer exists")
}

// ---- Text search ----

/** Lower case without accents or repeated spaces: "  Conceição " -> "conceicao". */
fun normalizeText(s: String): String =
    Normalizer.normalize(s, Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")
        .toLowerCase(Locale.ROOT)
        .trim()
        .replace(Regex("\\s+"), " ")

/**
 * Whether any of the fields contains the query, ignoring case and accents. A field may be a
 * dotted path ("endereco.cidade"); an array field matches when any item does. A blank query
 * matches everything.
 */
fun matchesText(record: JsonObject, query: String?, fields: List<String>): Boolean {
    val q = normalizeText(query ?: "")
    if (q.isEmpty()) return true
    return fields.any { f -> texts(fieldAt(record, f)).any { normalizeText(it).contains(q) } }
}

fun searchText(records: List<JsonObject>, query: String?, vararg fields: String): List<JsonObject> =
    records.filter { matchesText(it, query, fields.toList()) }

/** The value at a dotted path ("a.b.c"), or null. */
fun fieldAt(record: JsonObject, path: String): JsonElement? {
    var cur: JsonElement? = record
    for (part in path.split('.')) {
        cur = (cur as? JsonObject)?.get(part) ?: return null
    }
    return cur
}

private fun texts(e: JsonElement?): List<String> = when {
    e == null || e.isJsonNull -> emptyList()
    e.isJsonPrimitive -> listOf(e.asString)
    e is JsonArray -> e.flatMap { texts(it) }
    else -> emptyList()
}

// ---- Distance ----

/** Great-circle distance in km between two points (haversine, mean Earth radius). */
fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
    return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
}

/** Distance in km from the point to the record's coordinates (number or numeric text); null without them. */
fun distanceKm(
    record: JsonObject,
    lat: Double,
    lng: Double,
    latField: String = "latitude",
    lngField: String = "longitude"
): Double? {
    val rLat = number(fieldAt(record, latField)) ?: return null
    val rLng = number(fieldAt(record, lngField)) ?: return null
    return distanceKm(lat, lng, rLat, rLng)
}

/** The records with coordinates, nearest first, optionally within [maxKm]. */
fun nearest(
    records: List<JsonObject>,
    lat: Double,
    lng: Double,
    maxKm: Double? = null,
    latField: String = "latitude",
    lngField: String = "longitude"
): List<JsonObject> =
    records.mapNotNull { r -> distanceKm(r, lat, lng, latField, lngField)?.let { Pair(r, it) } }
        .filter { maxKm == null || it.second <= maxKm }
        .sortedBy { it.second }
        .map { it.first }

private fun number(e: JsonElement?): Double? {
    if (e == null || !e.isJsonPrimitive) return null
    val p = e.asJsonPrimitive
    return if (p.isNumber) p.asDouble else p.asString.trim().replace(',', '.').toDoubleOrNull()
}

// ---- Paging ----

/** One page of the list: page numbers start at [firstPage]; a page past the end is empty. */
fun <T> paginate(items: List<T>, page: Int, size: Int, firstPage: Int = 0): List<T> {
    if (size <= 0 || page < firstPage) badRequest("Invalid page $page or size $size")
    val from = (page - firstPage).toLong() * size
    if (from >= items.size) return emptyList()
    return items.subList(from.toInt(), Math.min(items.size.toLong(), from + size).toInt())
}

/** One page of the list by the request's page and size query parameters (defaults: first page, [defaultSize]). */
fun <T> Request.paged(
    items: List<T>,
    defaultSize: Int = 20,
    firstPage: Int = 0,
    pageParam: String = "page",
    sizeParam: String = "size"
): List<T> = paginate(items, queryInt(pageParam) ?: firstPage, queryInt(sizeParam) ?: defaultSize, firstPage)

// ---- Static files ----

/** The collection of files served by GET /files/{name}: {"name", "contentType"?, "base64" or "text"}. */
const val FILES = "files"

private val CONTENT_TYPES = mapOf(
    "pdf" to "application/pdf",
    "png" to "image/png",
    "jpg" to "image/jpeg",
    "jpeg" to "image/jpeg",
    "gif" to "image/gif",
    "webp" to "image/webp",
    "svg" to "image/svg+xml",
    "json" to "application/json; charset=utf-8",
    "txt" to "text/plain; charset=utf-8",
    "html" to "text/html; charset=utf-8",
    "mp3" to "audio/mpeg",
    "mp4" to "video/mp4"
)

fun contentTypeOf(name: String): String =
    CONTENT_TYPES[name.substringAfterLast('.', "").toLowerCase(Locale.ROOT)] ?: "application/octet-stream"

/**
 * The file's bytes: from the [FILES] collection first, then from the folder files/ beside the
 * seed files. Null when neither has it. Names with path separators or ".." are refused.
 */
fun staticFile(name: String, folder: File? = ChurchServer.seedFolder()?.let { File(it, "files") }): Response? {
    if (name.isEmpty() || name.contains('/') || name.contains('\\') || name.contains("..")) return null
    val record = ChurchServer.store.first(FILES) { it.string("name") == name }
    if (record != null) {
        val type = record.string("contentType") ?: contentTypeOf(name)
        val bytes = record.string("base64")?.let { Base64.getMimeDecoder().decode(it) }
            ?: record.string("text")?.toByteArray(Charsets.UTF_8)
            ?: ByteArray(0)
        return Response.bytes(bytes, type)
    }
    val file = if (folder == null) null else File(folder, name)
    if (file == null || !file.isFile) return null
    return Response.bytes(file.readBytes(), contentTypeOf(name))
}

/** The church id in the path parameter ({id} unless named); 404 when there is no such church. */
fun Request.church(param: String = "id"): Int =
    intParam(param).also { ChurchServer.store.find("igrejas", it) ?: notFound("No church $it") }

/** The member record of the account in the church, or null. */
fun memberRecord(accountId: Int, igreja: Int?): JsonObject? =
    ChurchServer.store.first("usuarios") { it.int("userId") == accountId && it.int("igrejaId") == igreja }

/** True when the record is the church's (its idIgreja). */
fun JsonObject.of(igreja: Int) = int("idIgreja") == igreja
