package com.jalrevio.old.activities.eventos

import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.old.activities.eventos.ingresso.IngressoRecieved

/**
 * What the server gets to register or pay tickets: one entry per ticket (type, holder, answers),
 * and either the cash or transfer code ("DINHEIRO", "TRANSFERENCIA"; none for free tickets) or the card.
 */
data class InscricaoEvento(
    val ingressos: List<IngressoRecieved>,
    val metodoPagamento: String? = null,
    val cartao: CartaoPagamento? = null
)

/** The card as typed on the payment screen; validade is "MM/AA". */
data class CartaoPagamento(
    val numero: String,
    val nome: String,
    val validade: String,
    val cvv: String
)

/** The card payment's answer: the issued tickets when paid, else the reason in mensagem. */
data class ResultadoPagamento(
    val pago: Boolean,
    val mensagem: String?,
    val ingressos: List<Ingresso>?
)
