package com.jalrevio.old.activities.louvor

/**
 * A group of songs (categoriaPrincipal) with its themes (subcategorias). In the filter, isChecked
 * says the whole group is chosen and subcategorias holds the themes chosen under it.
 */
class Tema(
    val categoriaPrincipal: String?,
    val subcategorias: MutableList<String?>,
    var isChecked: Boolean
)
