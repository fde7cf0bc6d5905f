// Stand-in for the church platform's server, which can't be had here.
// A church's communications (news, devotionals, EBD lessons and publications: the collection
// comunicados, by "tipo"), members marking their notifications seen, the candle module's messages
// (velas), the places where the church meets (locais) and its donation accounts (contasDoacao).
package com.jalrevio.stubserver

import com.google.gson.JsonObject

fun Routes.infoRoutes() {
    val store by lazy { ChurchServer.store }

    fun newestFirst(records: List<JsonObject>) = records.sortedByDescending { it.string("data") ?: "" }

    for (tipo in listOf("noticias", "devocionais", "ebd", "publicacoes")) {
        fun Request.items(): List<JsonObject> {
            val igreja = church()
            return store.where("comunicados") { it.of(igreja) && it.string("tipo") == tipo }
        }

        get("/api/igrejas/{id}/$tipo") { req -> newestFirst(req.items()) }

        // One item by its slug or its id; 404 when the church has no such item of the kind.
        get("/api/igrejas/{id}/$tipo/{item}") { req ->
            val key = req.param("item")
            req.items().firstOrNull { it.string("slug") == key || it.id.toString() == key }
        }
    }

    // Marks every notification of the member in the church seen; answers the member's inbox.
    post("/api/igrejas/{id}/notificacoes/vistas") { req ->
        val igreja = req.church()
        val account = req.accountIdOrNull() ?: unauthorized("Invalid or expired token")
        val mine = { r: JsonObject -> r.of(igreja) && r.int("accountId") == account }
        for (notificacao in store.where("notificacoes", mine)) store.update("notificacoes", notificacao.id, "visto" to true)
        newestFirst(store.where("notificacoes", mine))
    }

    get("/api/igrejas/{id}/vela") { req ->
        val igreja = req.church()
        newestFirst(store.where("velas") { it.of(igreja) })
    }

    get("/api/igrejas/{id}/locais") { req ->
        val igreja = req.church()
        store.where("locais") { it.of(igreja) }.sortedBy { it.string("nome") ?: "" }
    }

    get("/api/igrejas/{id}/contas-doacao") { req ->
        val igreja = req.church()
        store.where("contasDoacao") { it.of(igreja) }.sortedBy { it.int("ordem") ?: 0 }
    }
}
