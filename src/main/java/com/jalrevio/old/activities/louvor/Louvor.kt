package com.jalrevio.old.activities.louvor

/**
 * One of the church's songs: its code, title and author, the group and theme it falls under (a
 * theme filter's main category and sub-category), its rhythm, and which of lyrics, sheet music and
 * chords it has, with the lyrics text and the URLs of the sheet and chord PDFs.
 */
data class Louvor(
    val id: Int,
    val codigo: String?,
    val titulo: String?,
    val autor: String?,
    val grupo: String?,
    val tema: String?,
    val ritmo: String?,
    val flagPossuiLetra: Boolean?,
    val flagPossuiPartitura: Boolean?,
    val flagPossuiCifra: Boolean?,
    val letra: String?,
    val urlPartitura: String?,
    val urlCifra: String?
)
