// Stand-in for the Anko library, which is not served here: only the members this app calls.
package org.jetbrains.anko

import android.util.Log

/** Gives a class a log tag, its simple name cut to Android's 23-character limit. */
interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?) {
    // Logs every time, whereas Anko first checks Log.isLoggable for the tag and level.
    Log.i(loggerTag, message?.toString() ?: "null")
}
