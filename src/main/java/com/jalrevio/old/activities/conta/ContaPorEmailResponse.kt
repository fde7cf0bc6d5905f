package com.jalrevio.old.activities.conta

/**
 * An email's platform account as the email check sees it: whether it is active yet and whether it
 * already has a member record in the church.
 */
data class ContaPorEmailResponse(
    val ativo: Boolean,
    val usuarioNaIgreja: Boolean
)
