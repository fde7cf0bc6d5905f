// Stand-in for the church platform's server, which can't be had here.
// Choosing a church: the churches of an organisation (One build) or of an app (Connect build),
// with each one's distance from the given latitude/longitude; a church's visual identity (its
// files are served by GET /files/{name}) and organisation; moving the signed-in account's member
// record to another church; and a church's event. Collections: organizacoes and apps (slug,
// igrejas: church ids), identidadesVisuais (idIgreja, a file name per item; "" is sent as an
// empty url), eventos (idIgreja).
package com.jalrevio.stubserver

import com.google.gson.JsonObject
import java.util.Locale

private val VISUAL_ITEMS = listOf("imagemFundoMenu", "videoFundoMenu", "logomarcaMenu", "logomarcaLogin")

/** A church as the lists show it; with a point, its distance in km and that as text. */
fun cliente(igreja: JsonObject, lat: Double?, lng: Double?): JsonObject {
    val km = if (lat == null || lng == null) null else distanceKm(igreja, lat, lng)?.let { Math.round(it * 10) / 10.0 }
    return jsonObject(
        "id" to igreja.id, "nome" to igreja.string("nome"), "endereco" to igreja.string("endereco"),
        "latitude" to igreja.string("latitude"), "longitude" to igreja.string("longitude"),
        "distanciaKmCalculada" to km, "localizacaoText" to km?.let { String.format(Locale.ROOT, "%.1f km", it) }
    )
}

fun Routes.welcomeRoutes() {
    val store by lazy { ChurchServer.store }

    /** The churches of the group with this slug; nearest first when the request gives a point. */
    fun Request.churchesOf(collection: String): JsonObject {
        val group = store.first(collection) { it.string("slug").equals(param("slug"), ignoreCase = true) }
            ?: notFound("No such $collection slug: ${param("slug")}")
        val ids = group.getAsJsonArray("igrejas")?.map { it.asInt }.orEmpty()
        val lat = queryDouble("latitude")
        val lng = queryDouble("longitude")
        val igrejas = store.where("igrejas") { it.id in ids }
        val ordered = if (lat == null || lng == null) igrejas else nearest(igrejas, lat, lng) + igrejas.filter { distanceKm(it, lat, lng) == null }
        return jsonObject("clientes" to ordered.map { cliente(it, lat, lng) })
    }

    get("/api/organizacoes/{slug}/igrejas") { req -> req.churchesOf("organizacoes") }
    get("/api/apps/{slug}/igrejas") { req -> req.churchesOf("apps") }

    get("/api/igrejas/{id}/identidade-visual") { req ->
        val igreja = req.church()
        val visual = store.first("identidadesVisuais") { it.int("idIgreja") == igreja }
        jsonObject("identidadeVisual" to visual?.let { v ->
            jsonObject(*VISUAL_ITEMS.map { item ->
                item to v.string(item)?.let { name -> jsonObject("url" to if (name.isEmpty()) "" else "${ChurchServer.baseUrl}files/$name") }
            }.toTypedArray())
        })
    }

    get("/api/igrejas/{id}/organizacao") { req ->
        val igreja = req.church()
        val org = store.first("organizacoes") { o -> o.getAsJsonArray("igrejas")?.any { it.asInt == igreja } == true }
            ?: notFound("Church $igreja has no organisation")
        jsonObject("organizacao" to org)
    }

    // The moved record carries its church as the lists show it.
    put("/api/conta/usuarios/{id}/igreja") { req ->
        val account = req.requireAccount()
        val usuario = store.find("usuarios", req.intParam("id"))?.takeIf { it.int("userId") == account.id }
            ?: notFound("No such member record")
        val destino = req.requireField("idIgreja").toIntOrNull()?.let { store.find("igrejas", it) }
            ?: notFound("No such church")
        store.update("usuarios", usuario.id, "igrejaId" to destino.id)
            ?.apply { add("igreja", cliente(destino, null, null)) }
    }

}
