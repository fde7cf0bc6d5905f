// Stand-in for the church platform's server, which can't be had here.
// Sign-up and the email check: an email's account and where it stands in a church (404 without an
// account; "ativo" false until the account is activated from its email, which a missing flagAtivo
// counts as done; "usuarioNaIgreja" when it has a member record there), creating an account
// (inactive, with its member record in the church) and creating the member record of the account
// of a bearer token. Refusals answer 422 {"errors": {field: [message]}}.
// Collections: accounts (email, password, flagAtivo), usuarios (userId, igrejaId).
package com.jalrevio.stubserver

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeParseException

private val store get() = ChurchServer.store
private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

fun Routes.signUpRoutes() {
    fun accountByEmail(email: String?) =
        store.first(ACCOUNTS) { it.string("email").equals(email?.trim(), ignoreCase = true) }

    get("/api/igrejas/{idIgreja}/contas") { req ->
        val account = accountByEmail(req.query("email") ?: "") ?: notFound("Nenhuma conta com este e-mail")
        jsonObject(
            "id" to account.id,
            "email" to account.string("email"),
            "ativo" to (account.bool("flagAtivo") ?: true),
            "usuarioNaIgreja" to (memberRecord(account.id, req.intParam("idIgreja")) != null)
        )
    }

    post("/api/igrejas/{idIgreja}/contas") { req ->
        val email = req.field("email")?.trim() ?: ""
        val errors = memberErrors(req)
        when {
            !EMAIL.matches(email) -> errors["email"] = "Informe um e-mail válido."
            accountByEmail(email) != null -> errors["email"] = "Este e-mail já possui uma conta."
        }
        if ((req.field("senha") ?: "").length < 8) errors["senha"] = "A senha precisa de 8 caracteres ou mais."
        if (errors.isNotEmpty()) return@post refused(errors)
        val account = store.insert(ACCOUNTS, jsonObject("email" to email, "password" to req.field("senha"), "flagAtivo" to false))
        store.insert("usuarios", member(req, account, req.intParam("idIgreja")))
        created(jsonObject("id" to account.id, "email" to email))
    }

    post("/api/igrejas/{idIgreja}/usuarios") { req ->
        val account = req.requireAccount()
        val igrejaId = req.intParam("idIgreja")
        val errors = memberErrors(req)
        if (memberRecord(account.id, igrejaId) != null) errors["email"] = "Esta conta já está cadastrada nesta igreja."
        if (errors.isNotEmpty()) return@post refused(errors)
        created(store.insert("usuarios", member(req, account, igrejaId)))
    }
}

/** The refusals of the member fields: nome and sobrenome required, dataNascimento yyyy-MM-dd. */
private fun memberErrors(req: Request): MutableMap<String, String> {
    val errors = LinkedHashMap<String, String>()
    if (req.field("nome").isNullOrBlank()) errors["nome"] = "Informe o nome."
    if (req.field("sobrenome").isNullOrBlank()) errors["sobrenome"] = "Informe o sobrenome."
    req.field("dataNascimento")?.let {
        try {
            LocalDate.parse(it)
        } catch (e: DateTimeParseException) {
            errors["dataNascimento"] = "Datas são aaaa-mm-dd."
        }
    }
    return errors
}

private fun refused(errors: Map<String, String>) =
    Response.json(422, jsonObject("errors" to errors.mapValues { listOf(it.value) }))

/** A visitor's member record of the account in the church, from the request's fields. */
private fun member(req: Request, account: JsonObject, igrejaId: Int) = jsonObject(
    "userId" to account.id,
    "igrejaId" to igrejaId,
    "nome" to req.field("nome")?.trim(),
    "sobrenome" to req.field("sobrenome")?.trim(),
    "email" to account.string("email"),
    "telefone" to req.field("telefone")?.takeIf { it.isNotBlank() },
    "nivelPermissao" to "Visitante",
    "flagAtivo" to true,
    "dataNascimento" to req.field("dataNascimento")
)
