package com.jalrevio.old.api.response

import com.jalrevio.commons.utils.ImagemModel

/**
 * The church's visual identity: background image and video of the menu, and the menu and login
 * logos. Each file is optional.
 */
data class IgrejaVisual(
    val imagemFundoMenu: ImagemModel?,
    val videoFundoMenu: ImagemModel?,
    val logomarcaMenu: ImagemModel?,
    val logomarcaLogin: ImagemModel?
)
