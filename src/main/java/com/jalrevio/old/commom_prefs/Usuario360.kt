package com.jalrevio.old.commom_prefs

import java.io.Serializable

/**
 * The platform login account. Serializable, because it travels inside LoginBundle.
 */
data class Usuario360(
    val id: Int,
    val email: String
) : Serializable
