/*
 * Turns the server's social-network codes into a fixed set of networks by matching the constant
 * names.
 */
package com.jalrevio.old.commom_prefs

/**
 * The social networks the app knows, by the code in RedesSociais.codigo.
 */
enum class CodigoRedesSociais {
    /**
     * The constant names are the codes themselves, so renaming one stops fromString from matching
     * it.
     */
    FACEBOOK, INSTAGRAM, TIKTOK, TWITTER, WHATSAPP;

    companion object {
        /**
         * The network for a code, ignoring case ("facebook" gives FACEBOOK); null for an unknown
         * code.
         */
        fun fromString(codigo: String): CodigoRedesSociais? =
            values().firstOrNull { it.name.equals(codigo.trim(), ignoreCase = true) }
    }
}
