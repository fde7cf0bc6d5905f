package com.jalrevio.commons.utils

/**
 * An image or other file held by the server, by its URL.
 */
data class ImagemModel(
    val url: String?
)
