/*
 * Wraps a value so the first getContentIfNotHandled returns it and every later call returns null,
 * while peekContent always returns it.
 */
package com.jalrevio.old.utils.extensions

/** A LiveData value that is handled once, such as a message or a navigation. */
class Event<out T>(private val content: T?) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? = if (hasBeenHandled) null else {
        hasBeenHandled = true
        content
    }

    fun peekContent(): T? = content
}
