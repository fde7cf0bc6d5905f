/*
 * Holds a cell member as a nullable id and a nullable user; both are Serializable, so the user and
 * its image can be passed along with the member.
 */
package com.jalrevio.old.commom_prefs

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A member of a cell (also the element of a meeting's visitor list).
 */
data class Participantes(
    val id: Int?,
    val usuario: UsuarioParticipante?
) : Serializable {

    /**
     * The member's user. Callers build it with the parameter name imagem but read the image as
     * image, so imagem is the JSON field "image" and image reads it.
     */
    data class UsuarioParticipante(
        val id: Int?,
        val email: String?,
        val nome: String?,
        val sobrenome: String?,
        val flagLider: Boolean,
        val telefone: String?,
        @SerializedName("image")
        val imagem: Imagem?,
        val flagAtivo: Boolean? = null
    ) : Serializable {
        /**
         * This getter has no backing field, so it always returns the current imagem and adds no
         * second field when Gson serializes the object.
         */
        val image: Imagem?
            get() = imagem
    }
}
