package com.jalrevio.old.commom_prefs

import java.io.Serializable
import java.util.Date

/**
 * A cell meeting: in Celula.reunioes the weekly schedule (diaDaSemana 0 = Sunday .. 6, and
 * horarioInicio), and from the meeting lists a held or planned meeting with its report. Times are
 * shown in UTC. estado is one of "concluida", "arealizar", "pendente", "naorealizada". Serializable,
 * because it goes in Intent extras.
 */
data class ReuniaoCelula(
    val id: Int,
    val data: Date?,
    val horarioInicio: Date?,
    val horarioTermino: Date?,
    val diaDaSemana: Int,
    val flagAconteceu: Boolean?,
    val estado: String?,
    val descricaoTemaLivre: String?,
    val estudo: Estudo?,
    val listaPresenca: List<ReuniaoPresenca>?,
    val listaVisitantes: List<Participantes>?,
    /** The rest of a report, read back when a reported meeting is edited. */
    val motivo: String? = null,
    val anfitriao: Int? = null,
    val descricao: String? = null,
    val flagHouveOferta: Boolean? = null,
    val oferta: String? = null,
    val nota: Int? = null,
    val observacoesOferta: String? = null
) : Serializable {

    /** The study of a meeting; conteudo is HTML. */
    data class Estudo(
        val id: Int?,
        val descricao: String?,
        val conteudo: String?,
        val categorias: List<CategoriaTag>?,
        val arquivos: List<Arquivo>?
    ) : Serializable

    /** A file attached to a study. */
    data class Arquivo(
        val id: Int?,
        val url: String?
    ) : Serializable

    /**
     * One attendance row: exactly one of participante, lider and coLider is set. flagPresente is
     * changed in place by the attendance list.
     */
    data class ReuniaoPresenca(
        val id: Int?,
        var flagPresente: Boolean?,
        val participante: Participantes?,
        val lider: Participantes?,
        val coLider: Participantes?
    ) : Serializable
}
