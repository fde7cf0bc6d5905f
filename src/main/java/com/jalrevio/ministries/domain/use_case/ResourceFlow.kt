/*
 * Shared helper that the ministries use cases wrap their API calls in. Every caller gets the same
 * Loading-then-result sequence and the same error texts.
 */
package com.jalrevio.ministries.domain.use_case

import com.jalrevio.commons.utils.Resource
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

/** The message of a call that could not reach the server; the view models tell it apart by its text. */
const val NETWORK_ERROR = "Couldn't reach server. Check your internet connection."

/** The call's answer as a flow: Loading, then Success, or Error with the server's status or NETWORK_ERROR. */
fun <T> resourceFlow(call: suspend () -> T): Flow<Resource<T>> = flow {
    emit(Resource.Loading())
    // Only HttpException and IOException become Error; any other exception passes through to the
    // collector. The HttpException's message has the form "HTTP 404 Not Found".
    val result: Resource<T> = try {
        Resource.Success(call())
    } catch (e: HttpException) {
        Resource.Error(e.localizedMessage ?: "An unexpected error occurred")
    } catch (e: IOException) {
        Resource.Error(NETWORK_ERROR)
    }
    emit(result)
}
