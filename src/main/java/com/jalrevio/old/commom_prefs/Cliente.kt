package com.jalrevio.old.commom_prefs

import java.io.Serializable

/**
 * A church as listed for choosing. nome is never null, since it goes to the change-church
 * dialog. distanciaKmCalculada is null when no distance was calculated, and localizacaoText is
 * that distance as text. Data class, because the list adapters compare items with ==.
 */
data class Cliente(
    val id: Int,
    val nome: String,
    val endereco: String?,
    val localizacaoText: String?,
    val distanciaKmCalculada: Double?,
    val latitude: String?,
    val longitude: String?
) : Serializable
