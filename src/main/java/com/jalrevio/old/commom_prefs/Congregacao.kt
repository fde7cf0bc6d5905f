package com.jalrevio.old.commom_prefs

import java.io.Serializable

/**
 * A congregation a member can belong to; only the type is used so far.
 */
data class Congregacao(
    val id: Int
) : Serializable
