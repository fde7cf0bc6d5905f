/*
 * Success carries data, Error carries a message and maybe partial data, and Loading may carry
 * earlier data.
 */
package com.jalrevio.commons.utils

/** A use case's result as it flows to a view model. */
sealed class Resource<T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T) : Resource<T>(data)
    class Error<T>(message: String?, data: T? = null) : Resource<T>(data, message)
    class Loading<T>(data: T? = null) : Resource<T>(data)
}
