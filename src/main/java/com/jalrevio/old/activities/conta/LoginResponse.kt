package com.jalrevio.old.activities.conta

import java.io.Serializable

/**
 * The tokens from a login. refreshToken may be missing. Serializable, because it travels inside
 * LoginBundle.
 */
data class LoginResponse(
    val token: String,
    val refreshToken: String?
) : Serializable
