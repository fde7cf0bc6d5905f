/*
 * Holds one donation account and picks its row colour from tipo.
 */
package com.jalrevio.old.activities.doacao

import androidx.annotation.ColorRes
import com.jalrevio.old.R

/**
 * An account the church takes donations in, as the server sends it: its name, its details
 * (descricao, such as the PIX key or the bank account; "" for none), its logo's URL and its kind
 * (tipo: "PIX" or "TRANSFERENCIA"). A PIX account's row has the PIX colour, any other a light one.
 */
data class DoacaoConta(
    val nome: String?,
    val descricao: String,
    val imagem: String?,
    val tipo: String?
) {
    /**
     * The annotation sits on the getter so lint treats the Int as a colour resource id; a null or
     * unknown tipo gets the light colour.
     */
    @get:ColorRes
    val cor: Int get() = if (tipo == "PIX") R.color.doacao_pix else R.color.ui_tag_background
}
