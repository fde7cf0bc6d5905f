/*
 * Starts the stub church server in its seed state, and polls a condition while draining the
 * Robolectric main looper so that replies posted from server threads are handled before each new
 * check.
 */
package com.jalrevio.testing

import android.os.Looper
import com.jalrevio.stubserver.ChurchServer
import org.robolectric.Shadows.shadowOf

/** Starts the stub church server on the port the app's settings name, with its seed state. */
fun freshServer() {
    ChurchServer.start()
    ChurchServer.reset()
}

/** Runs the main looper until the condition holds, as replies arrive from the server's threads. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // A final idle runs any work queued by the step that made the condition true.
    shadowOf(Looper.getMainLooper()).idle()
}
