// Stand-in for the church platform's server, which can't be had here.
// Requests, responses and the small router of the stub server: feature files register routes as
// (method, path pattern with {name} segments) -> handler(request) and the server replies with JSON.
package com.jalrevio.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import java.net.URLDecoder
import java.util.Locale
import java.util.TreeMap

/** The server's Gson: keeps explicit nulls, so a record goes out as the store holds it. */
val gson: Gson = GsonBuilder().serializeNulls().create()

/** Thrown by a handler (or a helper it calls) to reply with [status] and {"message": message}. */
class HttpError(val status: Int, message: String) : RuntimeException(message)

fun httpError(status: Int, message: String): Nothing = throw HttpError(status, message)
fun badRequest(message: String = "Bad request"): Nothing = httpError(400, message)
fun unauthorized(message: String = "Unauthorized"): Nothing = httpError(401, message)
fun forbidden(message: String = "Forbidden"): Nothing = httpError(403, message)
fun notFound(message: String = "Not found"): Nothing = httpError(404, message)

/** A reply: status, bytes and their content type. */
class Response(
    val status: Int,
    val body: ByteArray,
    val contentType: String,
    val headers: Map<String, String> = emptyMap()
) {
    companion object {
        const val JSON = "application/json; charset=utf-8"

        fun json(status: Int, body: Any?): Response {
            val tree = if (body is JsonElement) body else gson.toJsonTree(body)
            return Response(status, gson.toJson(tree).toByteArray(Charsets.UTF_8), JSON)
        }

        fun bytes(data: ByteArray, contentType: String, status: Int = 200): Response =
            Response(status, data, contentType)

        fun empty(status: Int = 204): Response = Response(status, ByteArray(0), JSON)

        fun message(status: Int, message: String): Response = json(status, jsonObject("message" to message))
    }
}

fun ok(body: Any?): Response = Response.json(200, body)
fun created(body: Any?): Response = Response.json(201, body)
fun noContent(): Response = Response.empty(204)

/** Builds a JsonObject; values go through Gson (JsonElements as they are, null as JSON null). */
fun jsonObject(vararg fields: Pair<String, Any?>): JsonObject {
    val out = JsonObject()
    for ((name, value) in fields) out.add(name, toJson(value))
    return out
}

fun jsonArray(items: Iterable<Any?>): JsonArray {
    val out = JsonArray()
    for (item in items) out.add(toJson(item))
    return out
}

fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    else -> gson.toJsonTree(value)
}

/** Reads a field of a record: null when missing, JSON null or not of that kind. */
fun JsonObject.string(name: String): String? {
    val e = get(name)
    return if (e != null && e.isJsonPrimitive) e.asString else null
}

fun JsonObject.int(name: String): Int? = (get(name) as? JsonPrimitive)?.let { p ->
    if (p.isNumber) p.asInt else p.asString.trim().toIntOrNull()
}

fun JsonObject.double(name: String): Double? = (get(name) as? JsonPrimitive)?.let { p ->
    if (p.isNumber) p.asDouble else p.asString.trim().toDoubleOrNull()
}

fun JsonObject.bool(name: String): Boolean? = (get(name) as? JsonPrimitive)?.let { p ->
    if (p.isBoolean) p.asBoolean else p.asString.trim().toLowerCase(Locale.ROOT).let { s ->
        if (s == "true") true else if (s == "false") false else null
    }
}

/** The record's integer id (every stored record has one). */
val JsonObject.id: Int get() = int("id") ?: throw IllegalStateException("record without an integer id: $this")

/** One HTTP request as handlers see it. */
class Request(
    val method: String,
    /** The decoded path, without the query. */
    val path: String,
    /** Values of the route's {name} segments, decoded. */
    val pathParams: Map<String, String>,
    /** Query parameters, decoded; a name given twice keeps both values in order. */
    val queryParams: Map<String, List<String>>,
    /** Request headers; names are case-insensitive. */
    val headers: Map<String, List<String>>,
    val rawBody: ByteArray
) {
    fun header(name: String): String? = headers[name]?.firstOrNull()

    val contentType: String? get() = header("Content-Type")

    fun query(name: String): String? = queryParams[name]?.firstOrNull()

    fun queryInt(name: String): Int? = query(name)?.let {
        it.trim().toIntOrNull() ?: badRequest("Query parameter '$name' must be an integer")
    }

    fun queryDouble(name: String): Double? = query(name)?.let {
        it.trim().toDoubleOrNull() ?: badRequest("Query parameter '$name' must be a number")
    }

    /** A {name} path segment; 400 if the route has none. */
    fun param(name: String): String = pathParams[name] ?: badRequest("Missing path parameter '$name'")

    fun intParam(name: String): Int = param(name).toIntOrNull() ?: notFound("No such '$name': ${param(name)}")

    val bodyText: String get() = String(rawBody, Charsets.UTF_8)

    val isForm: Boolean get() = contentType?.toLowerCase(Locale.ROOT)?.startsWith("application/x-www-form-urlencoded") == true

    /** A form-encoded body's fields (empty for other bodies). */
    val form: Map<String, List<String>> by lazy { if (isForm) parseQuery(bodyText) else emptyMap() }

    /**
     * The body as JSON: JsonNull when empty; a form body becomes an object of its fields
     * (a field given twice becomes an array). Malformed JSON is a 400.
     */
    val body: JsonElement by lazy {
        when {
            isForm -> {
                val o = JsonObject()
                for ((k, vs) in form) o.add(k, if (vs.size == 1) JsonPrimitive(vs[0]) else jsonArray(vs))
                o
            }
            rawBody.isEmpty() || bodyText.isBlank() -> JsonNull.INSTANCE
            else -> try {
                gson.fromJson(bodyText, JsonElement::class.java) ?: JsonNull.INSTANCE
            } catch (e: JsonParseException) {
                badRequest("Malformed JSON body: ${e.message}")
            }
        }
    }

    /** The body as an object; 400 otherwise. */
    fun bodyObject(): JsonObject = body as? JsonObject ?: badRequest("Expected a JSON object body")

    /** A body field (JSON or form) as text, or null. */
    fun field(name: String): String? = (body as? JsonObject)?.string(name)

    /** A body field that must be there and not blank; 400 otherwise. */
    fun requireField(name: String): String =
        field(name)?.takeIf { it.isNotBlank() } ?: badRequest("Field '$name' is required")

    /** The token of an "Authorization: Bearer <token>" header, or null. */
    val bearerToken: String?
        get() {
            val h = header("Authorization")?.trim() ?: return null
            if (!h.regionMatches(0, "Bearer ", 0, 7, ignoreCase = true)) return null
            return h.substring(7).trim().takeIf { it.isNotEmpty() }
        }
}

typealias RouteHandler = (Request) -> Any?

/**
 * The route table. A handler returns a [Response] (sent as is), null (404 {"message"}),
 * Unit (204) or anything else (200, serialized with [gson]). It may throw [HttpError];
 * any other exception becomes 500 {"message"}.
 * When two routes match a path, the one with a literal segment earlier wins
 * ("/api/eventos/proximos" before "/api/eventos/{id}"); registering the same method and
 * pattern again replaces the handler (tests may override a route this way).
 */
class Routes {
    private class Route(val method: String, val pattern: String, val handler: RouteHandler) {
        val segments: List<String> = split(pattern)
        val shape: String = segments.joinToString("") { if (isParam(it)) "1" else "0" }

        fun match(path: List<String>): Map<String, String>? {
            if (path.size != segments.size) return null
            val params = HashMap<String, String>()
            for (i in segments.indices) {
                val s = segments[i]
                if (isParam(s)) params[s.substring(1, s.length - 1)] = path[i]
                else if (s != path[i]) return null
            }
            return params
        }

        private fun isParam(s: String) = s.length > 2 && s.startsWith("{") && s.endsWith("}")
    }

    private val routes = ArrayList<Route>()

    @Synchronized
    fun route(method: String, pattern: String, handler: RouteHandler) {
        val m = method.toUpperCase(Locale.ROOT)
        val norm = "/" + split(pattern).joinToString("/")
        routes.removeAll { it.method == m && it.pattern == norm }
        routes.add(Route(m, norm, handler))
    }

    fun get(pattern: String, handler: RouteHandler) = route("GET", pattern, handler)
    fun post(pattern: String, handler: RouteHandler) = route("POST", pattern, handler)
    fun put(pattern: String, handler: RouteHandler) = route("PUT", pattern, handler)
    fun patch(pattern: String, handler: RouteHandler) = route("PATCH", pattern, handler)
    fun delete(pattern: String, handler: RouteHandler) = route("DELETE", pattern, handler)

    /** "METHOD /pattern" of every route, for diagnostics. */
    @Synchronized
    fun list(): List<String> = routes.map { "${it.method} ${it.pattern}" }

    /** Finds the route and runs it; never throws. */
    fun dispatch(
        method: String,
        rawPath: String,
        rawQuery: String?,
        headers: Map<String, List<String>>,
        body: ByteArray
    ): Response {
        return try {
            val segments = split(rawPath).map { decode(it) }
            val candidates = synchronized(this) {
                routes.mapNotNull { r -> r.match(segments)?.let { Pair(r, it) } }
            }
            val m = method.toUpperCase(Locale.ROOT)
            val hit = candidates.filter { it.first.method == m }.sortedBy { it.first.shape }.firstOrNull()
            if (hit == null) {
                val path = "/" + segments.joinToString("/")
                if (candidates.isNotEmpty()) {
                    Response.message(405, "Method $m not allowed for $path")
                } else {
                    System.err.println("stubserver: no route for $m $path")
                    Response.message(404, "No route for $m $path")
                }
            } else {
                val request = Request(m, "/" + segments.joinToString("/"), hit.second,
                    parseQuery(rawQuery ?: ""), headers, body)
                toResponse(hit.first.handler(request))
            }
        } catch (e: HttpError) {
            Response.message(e.status, e.message ?: "Error")
        } catch (e: Throwable) {
            System.err.println("stubserver: $method $rawPath failed")
            e.printStackTrace()
            Response.message(500, e.message ?: e.javaClass.name)
        }
    }

    private fun toResponse(result: Any?): Response = when (result) {
        is Response -> result
        null -> Response.message(404, "Not found")
        is Unit -> Response.empty(204)
        else -> Response.json(200, result)
    }

    private companion object {
        fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
    }
}

/** Decodes one URL component (also '+' as space, as forms and queries send it). */
fun decode(s: String): String = try {
    URLDecoder.decode(s, "UTF-8")
} catch (e: IllegalArgumentException) {
    s
}

/** Parses "a=1&b=x+y&a=2" into {a=[1,2], b=[x y]}. */
fun parseQuery(raw: String): Map<String, List<String>> {
    val out = LinkedHashMap<String, MutableList<String>>()
    for (part in raw.split('&')) {
        if (part.isEmpty()) continue
        val eq = part.indexOf('=')
        val name = decode(if (eq < 0) part else part.substring(0, eq))
        val value = if (eq < 0) "" else decode(part.substring(eq + 1))
        out.getOrPut(name) { ArrayList() }.add(value)
    }
    return out
}

/** A header map whose names are case-insensitive. */
fun caseInsensitive(headers: Map<String, List<String>>): Map<String, List<String>> {
    val out = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER)
    out.putAll(headers)
    return out
}
