/*
 * Holds one user address as nullable strings plus a country object, and is Serializable so it can
 * be stored in a Bundle.
 */
package com.jalrevio.old.activities.conta

import java.io.Serializable

data class EnderecoUsuario(
    val id: String?,
    val logradouro: String? = "",
    val numero: String?,
    val complemento: String?,
    val cidade: String?,
    val estado: String?,
    val bairro: String?,
    val codigoPostal: String?,
    val longitude: String?,
    val latitude: String?,
    val pais: ObjetoSpinnerPais?,
    val categoria: String? = null
): Serializable {
    companion object{
        /**
         * An address is valid with a country and a non-empty postal code, number, district, city
         * and state; street, complemento and coordinates are not checked.
         */
        fun EnderecoUsuario.isValidAddress(): Boolean {
            return pais != null && !codigoPostal.isNullOrEmpty() && !numero.isNullOrEmpty() &&
                    !bairro.isNullOrEmpty() && !cidade.isNullOrEmpty() && !estado.isNullOrEmpty()
        }
    }
}
