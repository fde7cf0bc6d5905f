package com.jalrevio.old.activities.igreja

/** The app installed on this device (installationId: the Android id), as the church's server records it. */
data class DeviceInstallation(
    val installationId: String?,
    val applicationId: String,
    val plataforma: String
)
