package com.jalrevio.communication.devotional

/** A file attached to a communication item (a PDF), by its name and URL. */
data class Attachment(
    val nome: String?,
    val url: String?
)
