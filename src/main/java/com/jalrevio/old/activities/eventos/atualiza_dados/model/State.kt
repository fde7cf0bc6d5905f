package com.jalrevio.old.activities.eventos.atualiza_dados.model

/**
 * A state (region) of a country, from GetStatesUseCase.
 */
data class State(
    val id: Int
)
