/*
 * Response holding a status code and flag, optional service list and live-service info.
 */
package com.jalrevio.cults

data class ResponseAoVivo(
    val code: Int,
    val status: Boolean,
    val cultos: List<Culto>?,
    var cultoAoVivo: InfoCultoAoVivo?
)
