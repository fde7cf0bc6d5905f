/*
 * Fetches the ministries list through api.getMinistries, sending the token with a "Bearer "
 * prefix. resourceFlow turns the result into Loading and then Success or Error.
 */
package com.jalrevio.ministries.domain.use_case.church_ministries

import com.jalrevio.commons.utils.Resource
import com.jalrevio.ministries.domain.model.Ministry
import com.jalrevio.ministries.domain.use_case.resourceFlow
import com.jalrevio.old.api.API
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/** The church's ministries. */
class ChurchMinistriesUseCase @Inject constructor(private val api: API) {

    operator fun invoke(token: String, churchId: Int): Flow<Resource<List<Ministry>>> =
        resourceFlow { api.getMinistries("Bearer $token", churchId) }
}
