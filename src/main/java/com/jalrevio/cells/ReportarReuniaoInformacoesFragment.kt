/*
 * Fills and shows the first tab of the meeting report. onViewCreated resets the companion's chosen
 * ids to those of the edited meeting (or 0) and fills the fields. It fills the study list at once
 * and the host list when the cell's participants arrive. The radio groups decide which fields
 * show: mostraAconteceu swaps the meeting fields for the reason and passes the answer to
 * onHappened, and mostraTema swaps the study for the free theme. Picking from a list writes the id
 * into the companion, where the activity reads it.
 */
package com.jalrevio.cells

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalrevio.cells.databinding.FragmentReportarReuniaoInformacoesBinding
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.common.addOpcoes
import com.jalrevio.old.utils.Prefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * The report's first tab: whether the meeting happened, and then its date, times, place, host
 * and study or free theme, or else the reason. ReportarReuniaoActivity reads the companion when
 * it sends the report, and builds its tabs in onHappened, called with each Sim/Não choice.
 */
class ReportarReuniaoInformacoesFragment(
    private val celula: Celula,
    private val estudos: List<ReuniaoCelula.Estudo>?,
    private val reuniao: ReuniaoCelula?,
    private val celulasViewModel: CelulaViewModel,
    private val onHappened: (Boolean) -> Unit
) : Fragment() {

    companion object {
        /**
         * Replaced by each created view; the activity reads the tab's fields through it.
         */
        lateinit var binding: FragmentReportarReuniaoInformacoesBinding

        /** The chosen host's and study's ids; 0 = none chosen. */
        var anfitriaoEscolhido: Int? = 0
        var estudoEscolhido: Int? = 0
    }

    /** One entry of a pick list, shown by its name. */
    private class Opcao(val id: Int?, val nome: String) {
        override fun toString() = nome
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentReportarReuniaoInformacoesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new report starts with nothing chosen; an edit starts with the meeting's choices.
        anfitriaoEscolhido = reuniao?.anfitriao ?: 0
        estudoEscolhido = reuniao?.estudo?.id ?: 0
        reuniao?.let { preenche(it) }

        // Null estudos give an empty list, and a study without a description shows as "".
        binding.estudo.addOpcoes(estudos.orEmpty().map { Opcao(it.id, it.descricao ?: "") }) {
            estudoEscolhido = it.id
            binding.estudo.setText(it.nome)
        }
        // The host is one of the cell's people: the leader, the co-leader or a member.
        celulasViewModel.getParticipantes(celula.id ?: 0, Prefs.idIgrejaSelecionada, Prefs.token) { participantes ->
            val opcoes = listOfNotNull(celula.lider, celula.coLider).map { Opcao(it.id, nome(it.nome, it.sobrenome)) } +
                participantes.orEmpty().mapNotNull { p -> p.usuario?.let { Opcao(it.id, nome(it.nome, it.sobrenome)) } }
            // On an edit, the stored host's name appears once the list arrives; with
            // anfitriaoEscolhido at 0, or an id that is not in the list, the field keeps what it
            // had.
            opcoes.find { it.id == anfitriaoEscolhido }?.let { binding.anfitriao.setText(it.nome) }
            binding.anfitriao.addOpcoes(opcoes) {
                anfitriaoEscolhido = it.id
                binding.anfitriao.setText(it.nome)
            }
        }

        binding.houveReuniao.setOnCheckedChangeListener { _, _ -> mostraAconteceu() }
        binding.temaReuniao.setOnCheckedChangeListener { _, _ -> mostraTema() }
        // preenche ran before these listeners existed, so its checks fired nothing. These two
        // calls apply the starting state, and mostraAconteceu also tells the activity through
        // onHappened.
        mostraAconteceu()
        mostraTema()
    }

    /** An edit shows what the meeting has on record; times are shown in UTC, as everywhere. */
    private fun preenche(reuniao: ReuniaoCelula) {
        reuniao.data?.let { binding.dataReuniao.setText(utc("dd/MM/yyyy", it)) }
        reuniao.horarioInicio?.let { binding.horaInicioReuniao.setText(utc("HH:mm", it)) }
        reuniao.horarioTermino?.let { binding.horaFimReuniao.setText(utc("HH:mm", it)) }
        binding.local.setText(reuniao.descricao)
        binding.estudo.setText(reuniao.estudo?.descricao)
        binding.campoAssuntoTemaLivre.setText(reuniao.descricaoTemaLivre)
        binding.reportarReuniaoMotivo.setText(reuniao.motivo)
        if (reuniao.flagAconteceu == false) binding.houveReuniaoNao.isChecked = true
        // Any free theme text, even an empty one, selects the free theme; only null leaves the
        // choice alone.
        if (reuniao.descricaoTemaLivre != null) binding.reuniaoTemaLivre.isChecked = true
    }

    private fun mostraAconteceu() {
        // Only Sim counts as held, so Não or no choice at all shows the reason field and sends
        // false.
        val aconteceu = binding.houveReuniaoSim.isChecked
        binding.layoutRealizada.visibility = if (aconteceu) View.VISIBLE else View.GONE
        binding.reportarReuniaoMotivo.visibility = if (aconteceu) View.GONE else View.VISIBLE
        onHappened(aconteceu)
    }

    private fun mostraTema() {
        // Anything other than study checked, including no choice, shows the free theme field.
        val porEstudo = binding.reuniaoTemaEstudo.isChecked
        binding.estudo.visibility = if (porEstudo) View.VISIBLE else View.GONE
        binding.campoAssuntoTemaLivre.visibility = if (porEstudo) View.GONE else View.VISIBLE
    }

    private fun nome(nome: String?, sobrenome: String?) = listOfNotNull(nome, sobrenome).joinToString(" ")

    /**
     * Formats in UTC with the device's locale, so a stored 19:30 UTC shows as 19:30 on any device.
     */
    private fun utc(pattern: String, date: Date) =
        SimpleDateFormat(pattern).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}
