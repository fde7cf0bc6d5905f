package com.jalrevio.old.commom_prefs

import com.jalrevio.commons.utils.ImagemModel

/**
 * The selected church's information, stored in Prefs.infoIgreja. moeda is an ISO 4217 currency
 * code and pais an ISO 3166 two-letter country code. flagPermitirDoacao is 1 when donations are
 * allowed. servicoStreaming names the live service ("twitch", "vimeo", "facebook",
 * "external_url", or another value for YouTube). telaInicial names the home screen kind
 * ("home_screen_one" or "home_screen_two").
 */
data class IgrejaInfo(
    val id: Int,
    val nome: String?,
    val codigo: String?,
    val codigoPlano: String?,
    val descricao: String?,
    val historia: String?,
    val telefone: String?,
    val email: String?,
    val site: String?,
    val endereco: String?,
    val latitude: String?,
    val longitude: String?,
    val pais: String?,
    val moeda: String?,
    val imagens: List<ImagemModel>?,
    val redesSociais: List<RedesSociais>?,
    val facebook: String?,
    val instagram: String?,
    val urlBibliaExterna: String?,
    val urlGatewayPagamentoExterno: String?,
    val flagPermitirDoacao: Int?,
    val servicoStreaming: String?,
    val urlAppleStore: String?,
    val urlGooglePlay: String?,
    val telaInicial: String?
)
