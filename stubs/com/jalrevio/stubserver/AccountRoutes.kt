// Stand-in for the church platform's server, which can't be had here.
// The account calls: login and token refresh, the signed-in account, a church's member records
// (by account, email or name; each with its church) and their update, documents, countries and
// states, the account's children and addresses, and deleting the account. Collections: accounts,
// usuarios (userId = account, igrejaId), documentos (userId), paises (slug), estados (paisId),
// filhos (userId), enderecos (userId, paisId).
package com.jalrevio.stubserver

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeParseException

private val CHILD_FIELDS = listOf("nome", "sobrenome", "sexo", "observacoes", "dataNascimento")
private val ADDRESS_FIELDS = listOf("logradouro", "numero", "complemento", "cidade", "estado", "bairro", "codigoPostal", "categoria")

private val store get() = ChurchServer.store

/** A member record with its church, as the lists show it. */
private fun JsonObject.withIgreja() = apply { int("igrejaId")?.let { store.find("igrejas", it) }?.let { add("igreja", cliente(it, null, null)) } }

fun Routes.accountRoutes() {
    fun tokenPair(t: Tokens) = jsonObject("token" to t.accessToken, "refreshToken" to t.refreshToken)

    post("/api/auth/login") { req ->
        val account = checkLogin(req.field("email"), req.field("senha")) ?: unauthorized("E-mail ou senha inválidos")
        tokenPair(ChurchServer.tokens.issue(account.id))
    }
    post("/api/auth/refresh") { req ->
        tokenPair(ChurchServer.tokens.refresh(req.field("refreshToken")) ?: unauthorized("Sessão expirada"))
    }
    get("/api/auth/user") { req ->
        val account = req.requireAccount()
        jsonObject("user" to jsonObject("id" to account.id, "email" to account.string("email")))
    }

    get("/api/igrejas/{idIgreja}/usuarios") { req ->
        val account = req.requireAccount()
        val userId = req.queryInt("userId")
        if (userId != null && userId != account.id) forbidden("Only the account's own records")
        val email = req.query("email")?.trim()
        val nome = normalizeText(req.query("nome") ?: "")
        val usuarios = store.where("usuarios") { it.int("igrejaId") == req.intParam("idIgreja") }.filter { u ->
            (userId == null || u.int("userId") == userId) &&
                (email == null || u.string("email").equals(email, ignoreCase = true)) &&
                normalizeText("${u.string("nome") ?: ""} ${u.string("sobrenome") ?: ""}").contains(nome)
        }
        jsonObject("usuarios" to usuarios.map { it.withIgreja() })
    }
    put("/api/igrejas/{idIgreja}/usuarios/{id}") { req ->
        val account = req.requireAccount()
        val usuario = store.find("usuarios", req.intParam("id"))
            ?.takeIf { it.int("igrejaId") == req.intParam("idIgreja") && it.int("userId") == account.id }
            ?: notFound("No such member record")
        req.field("dataNascimento")?.let { isoDate(it) }
        store.update("usuarios", usuario.id, fields(req, listOf("telefone", "dataNascimento", "cpf")))?.withIgreja()
    }

    get("/api/contas/{userId}/documentos") { req ->
        val account = req.requireAccount()
        if (req.intParam("userId") != account.id) forbidden("Only the account's own documents")
        jsonObject("documentos" to store.where("documentos") { it.int("userId") == account.id })
    }

    get("/api/paises") { store.all("paises") }
    get("/api/paises/{slug}/estados") { req ->
        req.requireAccount()
        val pais = store.first("paises") { it.string("slug").equals(req.param("slug"), ignoreCase = true) }
            ?: notFound("No such country")
        store.where("estados") { it.int("paisId") == pais.id }.sortedBy { it.string("nome") }
    }

    post("/api/conta/filhos") { req ->
        val account = req.requireAccount()
        req.requireField("nome")
        req.field("dataNascimento")?.let { isoDate(it) }
        created(store.insert("filhos", fields(req, CHILD_FIELDS).apply { addProperty("userId", account.id) }))
    }
    get("/api/conta/filhos") { req ->
        val account = req.requireAccount()
        store.where("filhos") { it.int("userId") == account.id }
    }
    put("/api/conta/filhos/{id}") { req ->
        val filho = owned(req, "filhos")
        req.field("dataNascimento")?.let { isoDate(it) }
        store.update("filhos", filho.id, fields(req, CHILD_FIELDS))
    }

    /** An address as the app reads it: the country record in place of its id. */
    fun address(e: JsonObject) = e.apply { add("pais", toJson(e.int("paisId")?.let { store.find("paises", it) })) }

    fun addressFields(req: Request) = fields(req, ADDRESS_FIELDS).apply {
        val pais = req.field("pais")?.toIntOrNull()
        if (pais != null && store.find("paises", pais) == null) badRequest("No such country: $pais")
        addProperty("paisId", pais)
    }

    get("/api/conta/endereco") { req ->
        val account = req.requireAccount()
        store.where("enderecos") { it.int("userId") == account.id }.maxByOrNull { it.id }?.let(::address)
    }
    get("/api/conta/enderecos") { req ->
        val account = req.requireAccount()
        store.where("enderecos") { it.int("userId") == account.id }.map(::address)
    }
    post("/api/conta/enderecos") { req ->
        val account = req.requireAccount()
        created(address(store.insert("enderecos", addressFields(req).apply { addProperty("userId", account.id) })))
    }
    put("/api/conta/enderecos/{id}") { req ->
        val endereco = owned(req, "enderecos")
        store.update("enderecos", endereco.id, addressFields(req))?.let(::address)
    }

    /** Deletes the signed-in account with its member records, documents, children and addresses. */
    delete("/api/auth/user") { req ->
        val account = req.requireAccount()
        for (c in listOf("usuarios", "documentos", "filhos", "enderecos")) store.deleteWhere(c) { it.int("userId") == account.id }
        store.delete(ACCOUNTS, account.id)
        ChurchServer.tokens.revokeAccount(account.id)
        noContent()
    }
}

/** The given body fields (those sent) as an object. */
private fun fields(req: Request, names: List<String>) = JsonObject().apply {
    for (name in names) req.field(name)?.let { addProperty(name, it) }
}

/** The record {id} of the collection that belongs to the request's account; 404 otherwise. */
private fun owned(req: Request, collection: String): JsonObject {
    val account = req.requireAccount()
    return store.find(collection, req.intParam("id"))?.takeIf { it.int("userId") == account.id }
        ?: notFound("No such record")
}

private fun isoDate(text: String) = try {
    LocalDate.parse(text)
} catch (e: DateTimeParseException) {
    badRequest("Dates are yyyy-MM-dd: $text")
}
