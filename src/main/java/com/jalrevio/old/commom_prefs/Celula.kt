package com.jalrevio.old.commom_prefs

import java.io.Serializable

/**
 * A cell (small group). reunioes is its weekly schedule. Flags are nullable and compared with
 * true/false by the callers. Serializable, because it goes in Intent extras.
 */
data class Celula(
    val id: Int?,
    val nome: String?,
    val descricao: String?,
    val image: Imagem?,
    val categorias: List<CategoriaTag>?,
    val enderecos: List<Endereco>?,
    val reunioes: List<ReuniaoCelula>?,
    val lider: Lider?,
    val coLider: Lider?,
    val flagExibirEndereco: Boolean?,
    val flagExibirTelefoneLider: Boolean?,
    val flagReceberSolicitacao: Boolean?,
    val quantidadeParticipantesAtivos: Int?,
    val limiteParticipantes: Int?
) : Serializable {

    /** Where the cell meets. */
    data class Endereco(
        val bairro: String?,
        val cidade: String?,
        val enderecoCompleto: String?,
        val latitude: String?,
        val longitude: String?
    ) : Serializable {
        /**
         * The address without street and number, shown to non-members: the non-empty parts of
         * bairro and cidade, as in "Centro, São Paulo".
         */
        fun enderecoCurto(): String =
            listOf(bairro, cidade).filterNot { it.isNullOrBlank() }.joinToString(", ")
    }

    /** The cell's leader or co-leader. */
    data class Lider(
        val id: Int?,
        val nome: String?,
        val sobrenome: String?,
        val email: String?,
        val telefone: String?,
        val image: Imagem?
    ) : Serializable
}
