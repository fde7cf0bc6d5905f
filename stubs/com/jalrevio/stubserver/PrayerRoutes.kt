// Stand-in for the church platform's server, which can't be had here.
// The church's prayer wall and the members' prayer plan.
// Collections: oracoes (idIgreja, idUsuario = the asking account, nome, motivo, mensagem, imagem =
// a file name served by /files, data), oracaoMensagens (oracaoId, idUsuario, nome, mensagem, data),
// oracaoOrando (oracaoId, idUsuario), propositos (accountId, titulo, dias, dataInicio, lembrete,
// horaLembrete) and propositoCheckins (propositoId, data). A purpose's day, progress and state
// are computed at each answer from its start date, its check-ins and today's date.
package com.jalrevio.stubserver

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

private const val MAX_DIAS = 365

fun Routes.prayerRoutes() {
    val store by lazy { ChurchServer.store }

    /** The church's request {id}; 404 otherwise. */
    fun Request.oracao(): JsonObject = store.find("oracoes", intParam("id"))?.takeIf { it.int("idIgreja") == church("idIgreja") }
        ?: notFound("Pedido de oração não encontrado")

    /** The account acting; the userId it sends must be its own. */
    fun Request.member(): JsonObject {
        val account = requireAccount()
        if (field("userId")?.toIntOrNull() != account.id) forbidden("userId is not the token's account")
        return account
    }

    /** A request as the app reads it: comments newest first, who is praying, the image's URL. */
    fun Request.view(o: JsonObject): JsonObject {
        val mensagens = store.where("oracaoMensagens") { it.int("oracaoId") == o.id }
            .sortedWith(compareByDescending<JsonObject> { it.string("data") ?: "" }.thenByDescending { it.id })
        return jsonObject(
            "id" to o.id,
            "idUsuario" to o.int("idUsuario"),
            "nome" to o.string("nome"),
            "motivo" to o.string("motivo"),
            "mensagem" to o.string("mensagem"),
            "data" to o.string("data"),
            "imageName" to o.string("imagem")?.let { "http://${header("Host")}/files/$it" },
            "mensagens" to mensagens.map {
                jsonObject("id" to it.id, "idUsuario" to it.int("idUsuario"), "nome" to it.string("nome"), "mensagem" to it.string("mensagem"))
            },
            "orando" to store.where("oracaoOrando") { it.int("oracaoId") == o.id }.map { jsonObject("idUsuario" to it.int("idUsuario")) }
        )
    }

    get("/api/igrejas/{idIgreja}/oracoes") { req ->
        val igreja = req.church("idIgreja")
        store.where("oracoes") { it.int("idIgreja") == igreja }.sortedByDescending { it.string("data") ?: "" }.map { req.view(it) }
    }
    get("/api/igrejas/{idIgreja}/oracoes/{id}") { req -> req.view(req.oracao()) }

    // Praying is once per account: a repeated one leaves the list as it is.
    post("/api/igrejas/{idIgreja}/oracoes/{id}/orando") { req ->
        val oracao = req.oracao()
        val account = req.member()
        if (store.first("oracaoOrando") { it.int("oracaoId") == oracao.id && it.int("idUsuario") == account.id } == null) {
            store.insert("oracaoOrando", jsonObject("oracaoId" to oracao.id, "idUsuario" to account.id))
        }
        req.view(oracao)
    }

    // The comment is signed with the account's member record in this church (else its email).
    post("/api/igrejas/{idIgreja}/oracoes/{id}/mensagens") { req ->
        val oracao = req.oracao()
        val account = req.member()
        val texto = req.field("mensagem")?.trim()?.takeIf { it.isNotEmpty() } ?: httpError(422, "Escreva o comentário")
        val membro = memberRecord(account.id, oracao.int("idIgreja"))
        val nome = membro?.let { "${it.string("nome") ?: ""} ${it.string("sobrenome") ?: ""}".trim() } ?: account.string("email")
        val mensagem = store.insert("oracaoMensagens", jsonObject(
            "oracaoId" to oracao.id, "idUsuario" to account.id, "nome" to nome, "mensagem" to texto,
            "data" to LocalDateTime.now().withNano(0).toString()
        ))
        jsonObject("code" to 200, "status" to true, "mensagem" to mensagem)
    }

    delete("/api/igrejas/{idIgreja}/oracoes/{id}") { req ->
        val oracao = req.oracao()
        if (oracao.int("idUsuario") != req.requireAccount().id) forbidden("Só quem fez o pedido pode excluí-lo")
        store.delete("oracoes", oracao.id)
        store.deleteWhere("oracaoMensagens") { it.int("oracaoId") == oracao.id }
        store.deleteWhere("oracaoOrando") { it.int("oracaoId") == oracao.id }
        noContent()
    }

    // ---- The prayer plan ----

    /** A purpose as the app reads it, with what its dates and check-ins make of today. */
    fun proposito(p: JsonObject): JsonObject {
        val inicio = LocalDate.parse(p.string("dataInicio"))
        val dias = p.int("dias") ?: 1
        val fim = inicio.plusDays(dias - 1L)
        val hoje = LocalDate.now()
        val checkIns = store.where("propositoCheckins") { it.int("propositoId") == p.id }.sortedBy { it.string("data") }
        return jsonObject(
            "id" to p.id,
            "titulo" to p.string("titulo"),
            "dias" to dias,
            "dataInicio" to inicio.toString(),
            "dataFim" to fim.toString(),
            "lembrete" to (p.bool("lembrete") == true),
            "horaLembrete" to p.string("horaLembrete"),
            "diaAtual" to (ChronoUnit.DAYS.between(inicio, hoje) + 1).coerceIn(1, dias.toLong()),
            "progresso" to minOf(100, checkIns.size * 100 / dias),
            "finalizado" to (checkIns.size >= dias || hoje.isAfter(fim)),
            "checkInHoje" to checkIns.any { it.string("data") == hoje.toString() },
            "checkIns" to checkIns.map {
                val data = LocalDate.parse(it.string("data"))
                jsonObject("id" to it.id, "dia" to ChronoUnit.DAYS.between(inicio, data) + 1, "data" to data.toString())
            }
        )
    }

    /** The purpose {id} of the token's account; 404 otherwise. */
    fun Request.ownPurpose(): JsonObject {
        val account = requireAccount()
        return store.find("propositos", intParam("id"))?.takeIf { it.int("accountId") == account.id }
            ?: notFound("Propósito não encontrado")
    }

    /** The form's fields, checked: a title, 1 to 365 days, and a HH:mm time when the reminder is on. */
    fun Request.purposeFields(): JsonObject {
        val titulo = field("titulo")?.trim()?.takeIf { it.isNotEmpty() } ?: httpError(422, "Informe o título do propósito")
        val dias = field("dias")?.toIntOrNull()?.takeIf { it in 1..MAX_DIAS } ?: httpError(422, "Escolha um período de 1 a $MAX_DIAS dias")
        val lembrete = bodyObject().bool("lembrete") == true
        val hora = field("horaLembrete")
        if (lembrete && (hora == null || !Regex("([01]\\d|2[0-3]):[0-5]\\d").matches(hora))) httpError(422, "Escolha o horário do lembrete")
        return jsonObject("titulo" to titulo, "dias" to dias, "lembrete" to lembrete, "horaLembrete" to if (lembrete) hora else null)
    }

    get("/api/plano-oracao/propositos") { req ->
        val account = req.requireAccount()
        store.where("propositos") { it.int("accountId") == account.id }.sortedByDescending { it.id }.map { proposito(it) }
    }
    get("/api/plano-oracao/propositos/{id}") { req -> proposito(req.ownPurpose()) }

    post("/api/plano-oracao/propositos") { req ->
        val account = req.requireAccount()
        val fields = req.purposeFields().apply {
            addProperty("accountId", account.id)
            addProperty("dataInicio", LocalDate.now().toString())
        }
        created(proposito(store.insert("propositos", fields)))
    }
    put("/api/plano-oracao/propositos/{id}") { req ->
        val purpose = req.ownPurpose()
        proposito(store.update("propositos", purpose.id, req.purposeFields())!!)
    }
    delete("/api/plano-oracao/propositos/{id}") { req ->
        val purpose = req.ownPurpose()
        store.delete("propositos", purpose.id)
        store.deleteWhere("propositoCheckins") { it.int("propositoId") == purpose.id }
        noContent()
    }

    // One check-in a day, while the purpose lasts.
    post("/api/plano-oracao/propositos/{id}/checkins") { req ->
        val purpose = req.ownPurpose()
        val now = proposito(purpose)
        if (now.get("finalizado").asBoolean) httpError(422, "Este propósito já foi concluído")
        if (now.get("checkInHoje").asBoolean) httpError(409, "Você já fez o check-in de hoje")
        store.insert("propositoCheckins", jsonObject("propositoId" to purpose.id, "data" to LocalDate.now().toString()))
        created(proposito(purpose))
    }
}
