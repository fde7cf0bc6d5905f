// Stand-in for the church platform's server, which can't be had here.
// Events and tickets: a church's events with their ticket types, the member's tickets,
// registration (free tickets, or paid ones to be paid in cash or by transfer), card payment and
// renaming a ticket's holder. Collections: eventos (idIgreja; camposDinamicos, metodosPagamento
// and the terms inside), tiposIngresso (idEvento, estoque, limitePorUsuario, sale period),
// ingressos (idEvento, idTipoIngresso, accountId, utilizador, respostas, status), pagamentos.
// A type's remaining stock, sold-out and on-sale flags and an event's "gratuito" are worked out
// from the tickets held and the clock on every reply. The card gateway stand-in pays only the card
// numbers listed in the collection cartoesAprovados, which the seed leaves empty: a test that
// wants a paid answer adds its card there itself; any other card gets the "unpaid" answer.
package com.jalrevio.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeParseException

private val store get() = ChurchServer.store

private const val EMITIDO = "EMITIDO"
private const val AGUARDANDO_PAGAMENTO = "AGUARDANDO_PAGAMENTO"

fun Routes.eventRoutes() {
    // From and until a day (yyyy-MM-dd), when given, by the event's start.
    get("/api/igrejas/{idIgreja}/eventos") { req ->
        val igreja = req.intParam("idIgreja")
        val de = req.query("dataInicio")
        val ate = req.query("dataFim")
        store.where("eventos") { it.int("idIgreja") == igreja }
            .filter { e ->
                val dia = e.string("dataInicio")?.take(10) ?: ""
                (de == null || dia >= de) && (ate == null || dia <= ate)
            }
            .sortedBy { it.string("dataInicio") ?: "" }
            .map(::evento)
    }

    get("/api/igrejas/{idIgreja}/eventos/{id}") { req -> evento(req.evento()) }

    get("/api/igrejas/{idIgreja}/eventos/{id}/ingressos") { req ->
        val account = req.requireAccount()
        val evento = req.evento()
        store.where("ingressos") { it.int("idEvento") == evento.id && it.int("accountId") == account.id }.map(::ingresso)
    }

    // Free tickets are issued at once; paid ones need the cash or transfer method of the event
    // and wait for that payment.
    post("/api/igrejas/{idIgreja}/eventos/{id}/inscricoes") { req ->
        val account = req.requireAccount()
        val evento = req.evento()
        synchronized(store) {
            val pedido = pedido(req, evento, account.id)
            val metodo = req.bodyObject().string("metodoPagamento")
            val status = when {
                metodo == null && pedido.sumOf { valor(it.first) } > 0 -> badRequest("Ingressos pagos precisam de uma forma de pagamento")
                metodo == null -> EMITIDO
                metodo in listOf("DINHEIRO", "TRANSFERENCIA") && metodo in metodos(evento) -> AGUARDANDO_PAGAMENTO
                else -> badRequest("Forma de pagamento não aceita neste evento: $metodo")
            }
            created(emitir(pedido, evento, account.id, status, metodo))
        }
    }

    post("/api/igrejas/{idIgreja}/eventos/{id}/pagamentos") { req ->
        val account = req.requireAccount()
        val evento = req.evento()
        if ("CARTAO" !in metodos(evento)) badRequest("Este evento não aceita cartão")
        val numero = cartao(req.bodyObject().getAsJsonObject("cartao") ?: badRequest("Informe o cartão"))
        synchronized(store) {
            val pedido = pedido(req, evento, account.id)
            val pago = store.first("cartoesAprovados") { it.string("numero") == numero } != null
            store.insert("pagamentos", jsonObject(
                "idEvento" to evento.id, "accountId" to account.id, "valor" to pedido.sumOf { valor(it.first) },
                "cartaoFinal" to numero.takeLast(4), "status" to if (pago) "PAGO" else "RECUSADO"
            ))
            if (pago) jsonObject("pago" to true, "mensagem" to "Pagamento aprovado.",
                "ingressos" to emitir(pedido, evento, account.id, EMITIDO, "CARTAO"))
            else jsonObject("pago" to false, "mensagem" to "Pagamento não aprovado pela operadora do cartão.",
                "ingressos" to emptyList<Any>())
        }
    }

    put("/api/ingressos/{id}") { req ->
        val account = req.requireAccount()
        val ingresso = store.find("ingressos", req.intParam("id"))?.takeIf { it.int("accountId") == account.id }
            ?: notFound("Ingresso não encontrado")
        val nome = req.requireField("utilizador").trim()
        ingresso(store.update("ingressos", ingresso.id, "utilizador" to nome)!!)
    }
}

/** The {id} event of the {idIgreja} church; 404 otherwise. */
private fun Request.evento(): JsonObject =
    store.find("eventos", intParam("id"))?.takeIf { it.int("idIgreja") == intParam("idIgreja") }
        ?: notFound("Evento não encontrado")

/** The event as the app reads it: its ticket types as they stand, and whether all are free. */
private fun evento(e: JsonObject): JsonObject {
    val tipos = store.where("tiposIngresso") { it.int("idEvento") == e.id }.map(::tipoIngresso)
    e.add("tiposIngresso", jsonArray(tipos))
    e.addProperty("gratuito", tipos.all { valor(it) <= 0.0 })
    return e
}

/** quantidade is the stock left; on sale while the sale period runs and stock is left. */
private fun tipoIngresso(t: JsonObject): JsonObject {
    val restantes = (t.int("estoque") ?: 0) - store.count("ingressos") { it.int("idTipoIngresso") == t.id }
    val agora = LocalDateTime.now()
    val periodo = data(t.string("dataInicioPublicacao"))?.isAfter(agora) != true &&
        data(t.string("dataFimPublicacao"))?.isBefore(agora) != true
    t.addProperty("quantidade", maxOf(restantes, 0))
    t.addProperty("flagEsgotado", restantes <= 0)
    t.addProperty("flagVendaDisponivel", periodo && restantes > 0)
    return t
}

private fun ingresso(i: JsonObject): JsonObject {
    val evento = store.find("eventos", i.int("idEvento") ?: 0)
    return jsonObject(
        "id" to i.id, "utilizador" to i.string("utilizador"), "status" to i.string("status"),
        "descricaoTipoIngresso" to store.find("tiposIngresso", i.int("idTipoIngresso") ?: 0)?.string("descricao"),
        "evento" to evento?.let { jsonObject("id" to it.id, "nome" to it.string("nome")) }
    )
}

private fun valor(tipo: JsonObject) = tipo.double("valor") ?: 0.0

private fun metodos(evento: JsonObject): List<String?> =
    evento.getAsJsonArray("metodosPagamento")?.map { (it as? JsonObject)?.string("codigo") } ?: listOf()

private fun data(text: String?): LocalDateTime? = try {
    text?.takeIf { it.isNotBlank() }?.let { LocalDateTime.parse(it) }
} catch (e: DateTimeParseException) {
    null
}

/** The app shows a radio or checkbox question only with options, so only then can it be required. */
private fun exibida(pergunta: JsonObject) = when (pergunta.string("tipo")) {
    "text" -> true
    "radio", "checkbox" -> !pergunta.string("opcoes").isNullOrBlank()
    else -> false
}

/**
 * The tickets asked for, each with its type as it stands: every holder named, the required
 * questions answered, and per type the sale open, the stock left and the member's limit kept.
 */
private fun pedido(req: Request, evento: JsonObject, accountId: Int): List<Pair<JsonObject, JsonObject>> {
    val itens = (req.bodyObject().get("ingressos") as? JsonArray)?.mapNotNull { it as? JsonObject }
    if (itens.isNullOrEmpty()) badRequest("Escolha ao menos um ingresso")
    val tipos = store.where("tiposIngresso") { it.int("idEvento") == evento.id }.map(::tipoIngresso)
    val perguntas = evento.getAsJsonArray("camposDinamicos")?.mapNotNull { it as? JsonObject } ?: listOf()
    val pedido = itens.map { item ->
        val tipo = tipos.firstOrNull { it.id == item.int("idTipoIngresso") } ?: badRequest("Ingresso não encontrado neste evento")
        if (item.string("utilizador").isNullOrBlank()) badRequest("Informe o nome de cada participante")
        val respostas = (item.get("respostas") as? JsonArray)?.mapNotNull { it as? JsonObject } ?: listOf()
        for (p in perguntas.filter { it.bool("flagObrigatorio") == true && exibida(it) }) {
            if (respostas.firstOrNull { it.int("idPergunta") == p.id }?.string("resposta").isNullOrBlank()) {
                badRequest("Responda: ${p.string("descricao")}")
            }
        }
        Pair(tipo, item)
    }
    for ((idTipo, doTipo) in pedido.groupingBy { it.first.id }.eachCount()) {
        val tipo = tipos.first { it.id == idTipo }
        val nome = tipo.string("descricao")
        if (tipo.bool("flagEsgotado") == true || (tipo.int("quantidade") ?: 0) < doTipo) httpError(409, "Ingressos esgotados: $nome")
        if (tipo.bool("flagVendaDisponivel") != true) badRequest("Vendas fechadas: $nome")
        val jaTem = store.count("ingressos") { it.int("idTipoIngresso") == tipo.id && it.int("accountId") == accountId }
        if (jaTem + doTipo > (tipo.int("limitePorUsuario") ?: 0)) badRequest("Limite por pessoa atingido: $nome")
    }
    return pedido
}

private fun emitir(pedido: List<Pair<JsonObject, JsonObject>>, evento: JsonObject, accountId: Int, status: String, metodo: String?) =
    pedido.map { (tipo, item) ->
        ingresso(store.insert("ingressos", jsonObject(
            "idEvento" to evento.id, "idTipoIngresso" to tipo.id, "accountId" to accountId,
            "utilizador" to item.string("utilizador")!!.trim(), "respostas" to item.get("respostas"),
            "status" to status, "metodoPagamento" to metodo
        )))
    }

/** The card's number, once its fields look like a card that can pay; 400 otherwise. */
private fun cartao(cartao: JsonObject): String {
    val numero = cartao.string("numero")?.filter { it.isDigit() } ?: ""
    if (numero.length !in 13..19) badRequest("Número do cartão inválido")
    if (cartao.string("nome").isNullOrBlank()) badRequest("Informe o nome impresso no cartão")
    val validade = Regex("(\\d{2})/(\\d{2})").matchEntire(cartao.string("validade")?.trim() ?: "")
        ?.let { m -> m.groupValues[1].toInt().takeIf { it in 1..12 }?.let { YearMonth.of(2000 + m.groupValues[2].toInt(), it) } }
        ?: badRequest("Validade inválida: use MM/AA")
    if (validade.isBefore(YearMonth.now())) badRequest("Cartão vencido")
    if (cartao.string("cvv")?.matches(Regex("\\d{3,4}")) != true) badRequest("Código de segurança inválido")
    return numero
}
