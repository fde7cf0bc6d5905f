// Stand-in for the church platform's server, which can't be had here.
// A church's information, home menu, app installations, members' notification inbox, services
// and live broadcast; and the push server (under /push/, the push URL setting): each device's
// token and topics. Collections: igrejas, menu, instalacoes, notificacoes, cultos, transmissoes,
// pushDevices, pushTopics.
package com.jalrevio.stubserver

import com.google.gson.JsonObject

fun Routes.churchRoutes() {
    val store by lazy { ChurchServer.store }

    get("/api/igrejas/{id}") { req -> store.find("igrejas", req.intParam("id")) }

    // Members-only items show only with a valid bearer token.
    get("/api/igrejas/{id}/menu") { req ->
        val igreja = req.church()
        val member = req.accountIdOrNull() != null
        store.where("menu") { it.of(igreja) && (member || it.bool("somenteMembros") != true) }
            .sortedBy { it.int("ordem") ?: 0 }
    }

    // One record per installation and app, moved to the church it last registered with.
    post("/api/igrejas/{id}/instalacoes") { req ->
        val igreja = req.church()
        val installationId = req.requireField("installationId")
        val applicationId = req.requireField("applicationId")
        val fields = jsonObject(
            "idIgreja" to igreja, "installationId" to installationId, "applicationId" to applicationId,
            "plataforma" to req.field("plataforma"), "accountId" to req.accountIdOrNull()
        )
        val known = store.first("instalacoes") {
            it.string("installationId") == installationId && it.string("applicationId") == applicationId
        }
        if (known == null) created(store.insert("instalacoes", fields)) else store.update("instalacoes", known.id, fields)
    }

    get("/api/igrejas/{id}/notificacoes") { req ->
        val igreja = req.church()
        val account = req.accountIdOrNull() ?: unauthorized("Invalid or expired token")
        store.where("notificacoes") { it.of(igreja) && it.int("accountId") == account }
            .sortedByDescending { it.string("data") ?: "" }
    }

    get("/api/igrejas/{id}/cultos") { req ->
        val igreja = req.church()
        store.where("cultos") { it.of(igreja) }
    }

    // The live broadcast, else the latest one; and the services that are streamed.
    get("/api/igrejas/{id}/aovivo") { req ->
        val igreja = req.church()
        val broadcasts = store.where("transmissoes") { it.of(igreja) }
        val shown = broadcasts.firstOrNull { it.bool("live") == true } ?: broadcasts.maxByOrNull { it.string("inicio") ?: "" }
        jsonObject(
            "code" to 200,
            "status" to true,
            "cultos" to store.where("cultos") { it.of(igreja) && it.bool("transmitido") == true },
            "cultoAoVivo" to shown?.apply { addProperty("id", string("videoId")) }
        )
    }

    /** The push server takes requests with "Authorization: key=<server key>". */
    fun Request.requirePushKey() {
        if (header("Authorization")?.let { it.startsWith("key=") && it.length > 4 } != true) unauthorized("Missing push key")
    }

    post("/push/devices") { req ->
        req.requirePushKey()
        val token = req.requireField("token")
        val applicationId = req.requireField("applicationId")
        synchronized(store) {
            store.first("pushDevices") { it.string("token") == token && it.string("applicationId") == applicationId }
                ?: created(store.insert("pushDevices", jsonObject("token" to token, "applicationId" to applicationId)))
        }
    }

    // Subscribes the token to the topic, or drops it when subscribe is false; answers its topics.
    post("/push/topics") { req ->
        req.requirePushKey()
        val token = req.requireField("token")
        val topic = req.requireField("topic")
        val applicationId = req.requireField("applicationId")
        val subscribe = req.bodyObject().bool("subscribe") ?: badRequest("Field 'subscribe' is required")
        val sameDevice = { r: JsonObject -> r.string("token") == token && r.string("applicationId") == applicationId }
        val same = { r: JsonObject -> sameDevice(r) && r.string("topic") == topic }
        if (!subscribe) store.deleteWhere("pushTopics", same)
        else synchronized(store) {
            if (store.first("pushTopics", same) == null) {
                store.insert("pushTopics", jsonObject("token" to token, "topic" to topic, "applicationId" to applicationId))
            }
        }
        jsonObject("token" to token, "topics" to store.where("pushTopics", sameDevice).map { it.string("topic") })
    }
}
