package com.jalrevio.old.activities.conta

import java.io.Serializable

/**
 * A country item; id is what address calls send as pais and slug what getStates takes.
 * Serializable, because it sits inside EnderecoUsuario.
 */
data class ObjetoSpinnerPais(
    val id: Int,
    val nome: String? = null,
    val slug: String? = null
) : Serializable
