package com.jalrevio.old.activities.conta

/**
 * The documents of an account (UsuarioRepository.getUserDocuments).
 */
data class DocumentosResponse(
    val documentos: List<Documento>
)
