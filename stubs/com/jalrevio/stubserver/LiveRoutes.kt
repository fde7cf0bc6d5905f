// Stand-in for the church platform's server, which can't be had here.
// A church's videos (collection videos), its podcasts' episodes (podcasts) and, through
// /files/{name}, the radio stream; and the live chat page (collection chat).
package com.jalrevio.stubserver

fun Routes.liveRoutes() {
    val store by lazy { ChurchServer.store }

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

    // The chat page of CultoAoVivoActivity's chat tab: the messages of the live service (video).
    // Who joined by name (username) or signed in (token and user) sends one with "message".
    get("/chat") { req ->
        val video = req.query("video") ?: badRequest("Missing video")
        val author = req.query("username") ?: req.query("user")?.toIntOrNull()
            ?.takeIf { ChurchServer.tokens.accountFor(req.query("token")) == it }
            ?.let { account -> memberRecord(account, req.queryInt("idIgreja"))?.string("nome") }
        val message = req.query("message")
        if (author != null && !message.isNullOrBlank()) {
            store.insert("chat", jsonObject("video" to video, "autor" to author, "texto" to message))
        }
        fun esc(text: String?) = (text ?: "").replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
        val lines = store.where("chat") { it.string("video") == video }
            .joinToString("") { "<p><b>${esc(it.string("autor"))}</b>: ${esc(it.string("texto"))}</p>" }
        val form = if (author == null) "" else
            "<form>" + req.queryParams.filterKeys { it != "message" }.entries.joinToString("") { (k, v) ->
                "<input type=hidden name=\"${esc(k)}\" value=\"${esc(v.first())}\">"
            } + "<input name=message placeholder=\"${esc(author)}\"><button>OK</button></form>"
        Response.bytes("<html><body>$lines$form</body></html>".toByteArray(), "text/html; charset=utf-8")
    }
}
