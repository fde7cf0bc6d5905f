// Stand-in for the church platform's server, which can't be had here.
// A church's songs and the themes they fall under; its ministries and their social projects.
// Collections: louvores (idIgreja, codigo, titulo, autor, grupo, tema, ritmo, the lyrics, sheet and
// chord flags, letra, urlPartitura, urlCifra), ministerios (idIgreja, name, responsible,
// telephone, email, imageName, details) and projetosSociais (idMinisterio, name, details, images).
package com.jalrevio.stubserver

fun Routes.songRoutes() {
    val store by lazy { ChurchServer.store }

    get("/api/igrejas/{id}/louvores") { req ->
        val igreja = req.church()
        store.where("louvores") { it.of(igreja) }
    }

    // Each group of the church's songs with the distinct themes of its songs, both by name.
    get("/api/igrejas/{id}/louvores/temas") { req ->
        val igreja = req.church()
        store.where("louvores") { it.of(igreja) && it.string("grupo") != null }
            .groupBy { it.string("grupo")!! }
            .toSortedMap(compareBy { normalizeText(it) })
            .map { (grupo, louvores) ->
                val temas = louvores.mapNotNull { it.string("tema") }.distinct().sortedBy { normalizeText(it) }
                jsonObject("categoriaPrincipal" to grupo, "subcategorias" to temas)
            }
    }

    get("/api/igrejas/{id}/ministerios") { req ->
        val igreja = req.church()
        store.where("ministerios") { it.of(igreja) }.sortedBy { normalizeText(it.string("name") ?: "") }
    }

    // The ministry with its social projects.
    get("/api/igrejas/{id}/ministerios/{ministryId}") { req ->
        val igreja = req.church()
        val ministry = store.find("ministerios", req.intParam("ministryId"))?.takeIf { it.of(igreja) }
            ?: notFound("No ministry ${req.param("ministryId")}")
        ministry.apply { add("socialProjects", jsonArray(store.where("projetosSociais") { it.int("idMinisterio") == ministry.id })) }
    }

    // A social project of one of the church's ministries.
    get("/api/igrejas/{id}/projetos-sociais/{projectId}") { req ->
        val igreja = req.church()
        val project = store.find("projetosSociais", req.intParam("projectId"))
        val ministry = project?.int("idMinisterio")?.let { store.find("ministerios", it) }
        if (project == null || ministry?.of(igreja) != true) notFound("No social project ${req.param("projectId")}")
        project
    }
}
