package com.jalrevio.old.firebase

/** The push server's request to register a device's token for the app. */
data class PushDevice(
    val token: String,
    val applicationId: String
)
