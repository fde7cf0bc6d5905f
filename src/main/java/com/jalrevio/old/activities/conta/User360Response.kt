package com.jalrevio.old.activities.conta

import com.jalrevio.old.commom_prefs.Usuario360

/**
 * The account of a token (UsuarioRepository.getUser360).
 */
data class User360Response(
    val user: Usuario360
)
