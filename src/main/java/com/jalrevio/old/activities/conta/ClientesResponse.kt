package com.jalrevio.old.activities.conta

import com.jalrevio.old.commom_prefs.Cliente

/**
 * The churches of an organisation or app slug.
 */
data class ClientesResponse(
    val clientes: List<Cliente>?
)
