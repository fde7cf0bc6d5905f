package com.jalrevio.old.firebase

/**
 * The push server's request to add a device token to a topic (subscribe = true) or drop it from
 * one (subscribe = false). Built positionally.
 */
data class PushTopic(
    val token: String,
    val topic: String,
    val subscribe: Boolean,
    val applicationId: String
)
