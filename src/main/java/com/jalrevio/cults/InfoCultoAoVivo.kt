package com.jalrevio.cults

import java.io.Serializable

/**
 * The live broadcast, or the last one when live is false. id is the video id (YouTube);
 * embeddedPlayerUrl is the player URL for Twitch, Vimeo and Facebook. inicio is the start date
 * and time as the server sends it. Serializable, because it goes in Intent extras ("aovivo").
 */
data class InfoCultoAoVivo(
    val id: String?,
    val live: Boolean,
    val titulo: String?,
    val inicio: String?,
    val coverLink: String?,
    val embeddedPlayerUrl: String?,
    val flagChat: Boolean
) : Serializable
