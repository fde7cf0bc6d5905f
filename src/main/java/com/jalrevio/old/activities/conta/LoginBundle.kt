package com.jalrevio.old.activities.conta

import com.jalrevio.old.commom_prefs.Usuario360
import java.io.Serializable

/**
 * A logged-in account that has no member record in the church yet, handed to the sign-up screen
 * (extra "LOGIN_BUNDLE").
 */
data class LoginBundle(
    val user: Usuario360,
    val loginResponse: LoginResponse
) : Serializable
