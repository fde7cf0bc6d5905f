package com.jalrevio.old.activities.eventos.atualiza_dados.model

/**
 * A state (region) of a country, from GetStatesUseCase; sigla is what an address stores as estado.
 */
data class State(
    val id: Int,
    val sigla: String? = null
)
