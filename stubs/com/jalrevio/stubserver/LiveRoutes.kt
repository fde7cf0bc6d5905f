// Stand-in for the church platform's server, which can't be had here.
// A church's videos (collection videos), its podcasts' episodes (podcasts) and, through
// /files/{name}, the radio stream.
package com.jalrevio.stubserver

import com.google.gson.JsonObject

fun Routes.liveRoutes() {
    val store by lazy { ChurchServer.store }

    /** The {id} church's id; 404 when there is no such church. */
    fun Request.church(): Int = intParam("id").also { store.find("igrejas", it) ?: notFound("No church $it") }

    fun JsonObject.of(igreja: Int) = int("idIgreja") == igreja

    get("/api/igrejas/{id}/videos") { req ->
        val igreja = req.church()
        store.where("videos") { it.of(igreja) }.sortedByDescending { it.string("date") ?: "" }
    }

    // The episodes of the church's podcast without an anchor, or of the one with the anchor.
    get("/api/igrejas/{id}/podcasts") { req ->
        val igreja = req.church()
        val anchor = req.query("anchor")
        store.where("podcasts") { it.of(igreja) && it.string("anchor") == anchor }.sortedByDescending { it.string("data") ?: "" }
    }
}
