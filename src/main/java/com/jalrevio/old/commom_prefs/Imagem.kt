package com.jalrevio.old.commom_prefs

import java.io.Serializable

/**
 * An image held by the server. Built positionally as Imagem(url, null).
 */
data class Imagem(
    val url: String?,
    val id: Int? = null
) : Serializable
