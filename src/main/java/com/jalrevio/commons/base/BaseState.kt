/*
 * A screen's state: a loading flag, its data, and an error text that is "" when there is none.
 */
package com.jalrevio.commons.base

data class BaseState<T>(val isLoading: Boolean = false, val data: T? = null, val error: String = "")
