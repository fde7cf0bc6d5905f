/*
 * Fetches the states of one country, sending the member's token as a Bearer header; anything the
 * call throws becomes null.
 */
package com.jalrevio.old.activities.eventos.atualiza_dados.usecase

import com.jalrevio.old.activities.eventos.atualiza_dados.model.State
import com.jalrevio.old.api.API
import javax.inject.Inject

/** The states of the country named by slug; null when the call fails. */
class GetStatesUseCase @Inject constructor(private val api: API) {

    suspend operator fun invoke(token: String, slug: String): List<State>? =
        runCatching { api.getStates("Bearer $token", slug) }.getOrNull()
}
