/*
 * Fetches one social project by church and project id through api.getSocialProjectById. The token
 * goes with a "Bearer " prefix, and the result arrives as Loading then Success or Error.
 */
package com.jalrevio.ministries.domain.use_case.social_project

import com.jalrevio.commons.utils.Resource
import com.jalrevio.ministries.domain.model.SocialProject
import com.jalrevio.ministries.domain.use_case.resourceFlow
import com.jalrevio.old.api.API
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/** One of the church's social projects. */
class SocialProjectByIdUseCase @Inject constructor(private val api: API) {

    operator fun invoke(token: String, idIgreja: Int, idProject: Int): Flow<Resource<SocialProject>> =
        resourceFlow { api.getSocialProjectById("Bearer $token", idIgreja, idProject) }
}
