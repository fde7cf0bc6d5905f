package com.jalrevio.old.activities.conta

import com.jalrevio.old.commom_prefs.Usuario

/**
 * The member records of an account (UsuarioRepository.getUsuariosByUserId); empty when the account
 * has none in the church.
 */
data class UsuariosResponse(
    val usuarios: List<Usuario>
)
