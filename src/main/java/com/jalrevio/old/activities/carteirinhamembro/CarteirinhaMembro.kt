/*
 * Serializable data holder pairing an int id with a hash string and an active flag, all mutable.
 */
package com.jalrevio.old.activities.carteirinhamembro

import java.io.Serializable

data class CarteirinhaMembro(
    var id: Int,
    var hash: String,
    var flagAtivo: Boolean
) : Serializable
