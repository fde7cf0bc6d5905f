package com.jalrevio.old.commom_prefs

import java.io.Serializable

/**
 * A category shown as a tag on cells and studies.
 */
data class CategoriaTag(
    val id: Int?,
    val nome: String?
) : Serializable
