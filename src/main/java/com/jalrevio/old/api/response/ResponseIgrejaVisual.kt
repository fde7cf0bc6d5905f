package com.jalrevio.old.api.response

/**
 * The reply of the church's visual-identity request.
 */
data class ResponseIgrejaVisual(
    val identidadeVisual: IgrejaVisual?
)
