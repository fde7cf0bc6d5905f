/*
 * Immutable menu entry holding names in three languages, an order number, an optional image and
 * several flags.
 */
package com.jalrevio.old.activities.main

import com.jalrevio.commons.utils.ImagemModel

/**
 * Data class equality compares all eleven fields.
 */
data class ItemMenu(
        val id: Int,
        val codigo: String?,
        val url: String?,
        val nomeIngles: String?,
        val nomePortuguesBrasil: String?,
        val nomeEspanhol: String?,
        val ordem: Int,
        val image: ImagemModel?,
        val flagAtivo: Boolean,
        val flagWebView: Boolean?,
        val flagRequerAutenticacao: Boolean?
)
