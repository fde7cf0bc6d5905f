/*
 * Gson target for sign-up error bodies: each shape fills one field and leaves the others null.
 */
package com.jalrevio.old.activities.conta

/**
 * An error body from sign-up, in one of its shapes: {"errors": {"email": [..]}},
 * {"error": {"message": ..}} or {"message": ..}.
 */
data class ResponseCadastro(
    val errors: Errors?,
    val error: ErrorInfo?,
    val message: String?
) {
    data class Errors(
        val email: List<String>?
    )

    data class ErrorInfo(
        val message: String?
    )
}
