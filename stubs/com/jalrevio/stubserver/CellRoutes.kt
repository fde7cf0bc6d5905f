// Stand-in for the church platform's server, which can't be had here.
// A church's cells (small groups): the list (paged from 1, with a text search), a member's cells,
// one cell with its coming meetings, requests to join, the cell's studies, meetings and their
// reports, the members (add, end) and registering a visitor.
// Collections: celulas (igrejaId; liderId and coLiderId are accounts; horarios is the weekly
// schedule), celulaParticipantes (celulaId, usuarioId = member record, flagAtivo), celulaReunioes
// (celulaId, data; a report adds flagAconteceu and the rest; presencas [{participante, lider,
// colider}], visitantes [usuarioId]), celulaEstudos (igrejaId), celulaSolicitacoes (celulaId,
// usuarioId). A member record (usuarios) belongs to an account by userId.
package com.jalrevio.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeParseException

private val store get() = ChurchServer.store

/** The report's fields, as the app sends them; a new report replaces all of them. */
private val REPORT_FIELDS = listOf(
    "data", "flagAconteceu", "motivo", "horarioInicio", "horarioTermino", "descricaoTemaLivre", "flagHouveOferta",
    "oferta", "nota", "observacoesOferta", "anfitriao", "descricao", "presencas", "visitantes"
)

fun Routes.cellRoutes() {
    fun Request.cell(): JsonObject {
        val igreja = church("idIgreja")
        return store.find("celulas", intParam("idCelula"))?.takeIf { it.int("igrejaId") == igreja && it.bool("flagAtivo") != false }
            ?: notFound("Célula não encontrada")
    }

    fun activeParticipations(celula: Int) =
        store.where("celulaParticipantes") { it.int("celulaId") == celula && it.bool("flagAtivo") != false }

    fun leads(cell: JsonObject, accountId: Int) = cell.int("liderId") == accountId || cell.int("coLiderId") == accountId

    fun belongs(cell: JsonObject, accountId: Int): Boolean {
        if (leads(cell, accountId)) return true
        val usuario = memberRecord(accountId, cell.int("igrejaId") ?: 0) ?: return false
        return activeParticipations(cell.id).any { it.int("usuarioId") == usuario.id }
    }

    fun Request.requireLeader(cell: JsonObject) {
        if (!leads(cell, requireAccount().id)) forbidden("Só o líder e o colíder da célula podem fazer isso")
    }

    /** The leader or co-leader as the app reads them: the account's id with its member record's data. */
    fun leader(accountId: Int?, igreja: Int): JsonObject? {
        if (accountId == null) return null
        val u = memberRecord(accountId, igreja)
        return jsonObject(
            "id" to accountId, "nome" to u?.string("nome"), "sobrenome" to u?.string("sobrenome"),
            "email" to u?.string("email"), "telefone" to u?.string("telefone"), "image" to u?.get("image")
        )
    }

    fun celula(c: JsonObject): JsonObject {
        val igreja = c.int("igrejaId") ?: 0
        val horarios = (c.get("horarios") as? JsonArray)?.mapIndexed { i, h ->
            jsonObject("id" to i + 1, "diaDaSemana" to (h as JsonObject).int("diaDaSemana"), "horarioInicio" to h.get("horarioInicio"))
        }
        return jsonObject(
            "id" to c.id, "nome" to c.get("nome"), "descricao" to c.get("descricao"), "image" to c.get("image"),
            "categorias" to c.get("categorias"), "enderecos" to c.get("enderecos"), "reunioes" to horarios,
            "lider" to leader(c.int("liderId"), igreja), "coLider" to leader(c.int("coLiderId"), igreja),
            "flagExibirEndereco" to c.get("flagExibirEndereco"), "flagExibirTelefoneLider" to c.get("flagExibirTelefoneLider"),
            "flagReceberSolicitacao" to c.get("flagReceberSolicitacao"),
            "quantidadeParticipantesAtivos" to activeParticipations(c.id).size, "limiteParticipantes" to c.get("limiteParticipantes")
        )
    }

    fun usuario(u: JsonObject?) = u?.let {
        jsonObject(
            "id" to it.id, "email" to it.get("email"), "nome" to it.get("nome"), "sobrenome" to it.get("sobrenome"),
            "flagLider" to false, "telefone" to it.get("telefone"), "image" to it.get("image"), "flagAtivo" to it.get("flagAtivo")
        )
    }

    fun participante(p: JsonObject) = jsonObject(
        "id" to p.id,
        "usuario" to usuario(store.find("usuarios", p.int("usuarioId") ?: 0))?.apply { add("flagAtivo", p.get("flagAtivo")) }
    )

    fun estudo(e: JsonObject) = jsonObject(
        "id" to e.id, "descricao" to e.get("descricao"), "conteudo" to e.get("conteudo"),
        "categorias" to e.get("categorias"), "arquivos" to e.get("arquivos")
    )

    fun instant(text: String?): Instant? = try {
        text?.let { Instant.parse(it) }
    } catch (e: DateTimeParseException) {
        badRequest("Datas vão como 2024-03-10T19:30:00Z: $text")
    }

    /** A meeting: held or not when reported, else waiting for its report (past) or planned. */
    fun reuniao(r: JsonObject, cell: JsonObject): JsonObject {
        val data = instant(r.string("data"))
        val estado = when (r.bool("flagAconteceu")) {
            true -> "concluida"
            false -> "naorealizada"
            null -> if (data != null && data.isBefore(Instant.now())) "pendente" else "arealizar"
        }
        val pessoa = { id: Int?, lider: Boolean ->
            if (id == null) null
            else if (lider) jsonObject("id" to id, "usuario" to leader(id, cell.int("igrejaId") ?: 0))
            else store.find("celulaParticipantes", id)?.let { participante(it) }
        }
        val presencas = (r.get("presencas") as? JsonArray).orEmpty().map { it as JsonObject }.map { p ->
            jsonObject(
                "id" to (p.int("participante") ?: p.int("lider") ?: p.int("colider")), "flagPresente" to true,
                "participante" to pessoa(p.int("participante"), false),
                "lider" to pessoa(p.int("lider"), true), "coLider" to pessoa(p.int("colider"), true)
            )
        }
        val visitantes = (r.get("visitantes") as? JsonArray).orEmpty().mapNotNull { v ->
            store.find("usuarios", v.asInt)?.let { jsonObject("id" to it.id, "usuario" to usuario(it)) }
        }
        return jsonObject(
            "id" to r.id, "data" to r.get("data"), "horarioInicio" to r.get("horarioInicio"), "horarioTermino" to r.get("horarioTermino"),
            "diaDaSemana" to (data?.atZone(ZoneOffset.UTC)?.dayOfWeek?.value?.rem(7) ?: 0),
            "flagAconteceu" to r.get("flagAconteceu"), "estado" to estado, "descricaoTemaLivre" to r.get("descricaoTemaLivre"),
            "estudo" to r.int("estudoId")?.let { store.find("celulaEstudos", it) }?.let { estudo(it) },
            "listaPresenca" to presencas, "listaVisitantes" to visitantes,
            "motivo" to r.get("motivo"), "anfitriao" to r.get("anfitriao"), "descricao" to r.get("descricao"),
            "flagHouveOferta" to r.get("flagHouveOferta"), "oferta" to r.get("oferta"), "nota" to r.get("nota"),
            "observacoesOferta" to r.get("observacoesOferta")
        )
    }

    fun meetingsOf(cell: JsonObject) = store.where("celulaReunioes") { it.int("celulaId") == cell.id }
        .sortedByDescending { instant(it.string("data")) ?: Instant.MIN }

    /** The report in the body as stored fields; the date must be there. */
    fun Request.report(cell: JsonObject): JsonObject {
        val body = bodyObject()
        val out = JsonObject()
        for (f in REPORT_FIELDS) out.add(f, body.get(f) ?: JsonNull.INSTANCE)
        instant(body.string("data")) ?: badRequest("Informe a data da reunião")
        instant(body.string("horarioInicio"))
        instant(body.string("horarioTermino"))
        val estudo = body.int("estudo")
        if (estudo != null && store.find("celulaEstudos", estudo)?.int("igrejaId") != cell.int("igrejaId")) badRequest("Estudo $estudo não encontrado")
        out.addProperty("estudoId", estudo)
        return out
    }

    get("/api/igrejas/{idIgreja}/celulas") { req ->
        val igreja = req.church("idIgreja")
        val busca = normalizeText(req.query("busca") ?: "")
        val cells = store.where("celulas") { it.int("igrejaId") == igreja && it.bool("flagAtivo") != false }.filter { c ->
            val textos = listOfNotNull(c.string("nome")) +
                (c.get("categorias") as? JsonArray).orEmpty().mapNotNull { (it as JsonObject).string("nome") } +
                (c.get("enderecos") as? JsonArray).orEmpty().flatMap { listOfNotNull((it as JsonObject).string("bairro"), it.string("cidade")) }
            textos.any { normalizeText(it).contains(busca) }
        }.sortedBy { normalizeText(it.string("nome") ?: "") }
        paginate(cells, req.queryInt("page") ?: 1, req.queryInt("limit") ?: 25, firstPage = 1).map { celula(it) }
    }

    get("/api/igrejas/{idIgreja}/usuarios/{idUsuario}/celulas") { req ->
        val igreja = req.church("idIgreja")
        val account = req.requireAccount()
        val usuario = store.find("usuarios", req.intParam("idUsuario"))
            ?.takeIf { it.int("igrejaId") == igreja && it.int("userId") == account.id } ?: forbidden("Only the account's own records")
        val cellIds = store.where("celulaParticipantes") { it.int("usuarioId") == usuario.id && it.bool("flagAtivo") != false }
            .mapNotNull { it.int("celulaId") }.toSet()
        val cells = store.where("celulas") { it.int("igrejaId") == igreja && it.bool("flagAtivo") != false }
            .filter { it.id in cellIds || leads(it, account.id) }
            .sortedBy { normalizeText(it.string("nome") ?: "") }
        paginate(cells, req.queryInt("page") ?: 1, req.queryInt("limit") ?: 25, firstPage = 1).map { celula(it) }
    }

    get("/api/igrejas/{idIgreja}/celulas/estudos") { req ->
        val igreja = req.church("idIgreja")
        store.where("celulaEstudos") { it.int("igrejaId") == igreja }.map { estudo(it) }
    }

    get("/api/igrejas/{idIgreja}/celulas/{idCelula}") { req ->
        val cell = req.cell()
        jsonObject("celula" to celula(cell), "reunioes" to meetingsOf(cell).map { reuniao(it, cell) }.filter { it.string("estado") == "arealizar" })
    }

    post("/api/igrejas/{idIgreja}/celulas/{idCelula}/solicitacoes") { req ->
        val cell = req.cell()
        val account = req.requireAccount()
        val usuario = memberRecord(account.id, cell.int("igrejaId") ?: 0) ?: forbidden("Complete seu cadastro nesta igreja")
        when {
            cell.bool("flagReceberSolicitacao") == false -> forbidden("Esta célula não está recebendo novos participantes.")
            belongs(cell, account.id) -> httpError(422, "Você já participa desta célula.")
            store.count("celulaSolicitacoes") { it.int("celulaId") == cell.id && it.int("usuarioId") == usuario.id } > 0 ->
                httpError(422, "Você já pediu para participar desta célula. Aguarde o contato do líder.")
            activeParticipations(cell.id).size >= (cell.int("limiteParticipantes") ?: Int.MAX_VALUE) ->
                httpError(422, "Esta célula já atingiu o limite de participantes.")
        }
        store.insert("celulaSolicitacoes", jsonObject("celulaId" to cell.id, "usuarioId" to usuario.id, "data" to Instant.now().toString()))
        created(jsonObject("message" to "Solicitação enviada ao líder da célula."))
    }

    get("/api/igrejas/{idIgreja}/celulas/{idCelula}/reunioes") { req ->
        val cell = req.cell()
        if (!belongs(cell, req.requireAccount().id)) forbidden("Só para os participantes da célula")
        meetingsOf(cell).map { reuniao(it, cell) }
    }

    get("/api/igrejas/{idIgreja}/celulas/{idCelula}/reunioes/{idReuniao}") { req ->
        val cell = req.cell()
        if (!belongs(cell, req.requireAccount().id)) forbidden("Só para os participantes da célula")
        store.find("celulaReunioes", req.intParam("idReuniao"))?.takeIf { it.int("celulaId") == cell.id }?.let { reuniao(it, cell) }
    }

    post("/api/igrejas/{idIgreja}/celulas/{idCelula}/reunioes") { req ->
        val cell = req.cell()
        req.requireLeader(cell)
        val saved = store.insert("celulaReunioes", req.report(cell).apply { addProperty("celulaId", cell.id) })
        reuniao(saved, cell)
    }

    put("/api/igrejas/{idIgreja}/celulas/{idCelula}/reunioes/{idReuniao}") { req ->
        val cell = req.cell()
        req.requireLeader(cell)
        val meeting = store.find("celulaReunioes", req.intParam("idReuniao"))?.takeIf { it.int("celulaId") == cell.id }
            ?: notFound("Reunião não encontrada")
        reuniao(store.update("celulaReunioes", meeting.id, req.report(cell))!!, cell)
    }

    get("/api/igrejas/{idIgreja}/celulas/{idCelula}/participantes") { req ->
        val cell = req.cell()
        if (!belongs(cell, req.requireAccount().id)) forbidden("Só para os participantes da célula")
        activeParticipations(cell.id).map { participante(it) }
    }

    post("/api/igrejas/{idIgreja}/celulas/{idCelula}/participantes") { req ->
        val cell = req.cell()
        req.requireLeader(cell)
        val usuario = req.field("usuario")?.toIntOrNull()?.let { store.find("usuarios", it) }
            ?.takeIf { it.int("igrejaId") == cell.int("igrejaId") } ?: notFound("Usuário não encontrado")
        val earlier = store.first("celulaParticipantes") { it.int("celulaId") == cell.id && it.int("usuarioId") == usuario.id }
        when {
            earlier == null -> store.insert("celulaParticipantes", jsonObject("celulaId" to cell.id, "usuarioId" to usuario.id, "flagAtivo" to true))
            earlier.bool("flagAtivo") != false -> httpError(422, "Esta pessoa já participa da célula.")
            else -> store.update("celulaParticipantes", earlier.id, "flagAtivo" to true)
        }
        ok(jsonObject("message" to "Participante adicionado."))
    }

    delete("/api/igrejas/{idIgreja}/celulas/{idCelula}/participantes/{id}") { req ->
        val cell = req.cell()
        req.requireLeader(cell)
        val participation = store.find("celulaParticipantes", req.intParam("id"))
            ?.takeIf { it.int("celulaId") == cell.id && it.bool("flagAtivo") != false } ?: notFound("Participante não encontrado")
        store.update("celulaParticipantes", participation.id, "flagAtivo" to false)
        ok(jsonObject("message" to "Participação encerrada."))
    }

    post("/api/igrejas/{idIgreja}/visitantes") { req ->
        val igreja = req.church("idIgreja")
        req.requireAccount()
        val nome = req.requireField("nome").trim()
        val email = req.requireField("email").trim()
        if (store.count("usuarios") { it.int("igrejaId") == igreja && it.string("email").equals(email, ignoreCase = true) } > 0) {
            httpError(422, "Este e-mail já está cadastrado nesta igreja.")
        }
        store.insert("usuarios", jsonObject(
            "userId" to null, "igrejaId" to igreja, "nome" to nome, "sobrenome" to null, "email" to email,
            "telefone" to req.field("contato"), "nivelPermissao" to "Visitante", "flagAtivo" to true
        ))
    }
}

private fun JsonArray?.orEmpty(): List<JsonElement> = this?.toList() ?: emptyList()
