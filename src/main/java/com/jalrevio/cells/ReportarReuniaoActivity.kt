/*
 * Collects a cell meeting report from five tab fragments and sends it through CelulaViewModel,
 * either as a new report or as an edit of the meeting passed in the intent. onCreate must run
 * getInfoExtra before initTablayout and configuraListaParticipantes, because both read the
 * lateinit celula. The tabs are built only after the study list arrives, and the Informações
 * fragment calls back into reunionHappened to label and enable the other tabs. On click, the
 * button reads values straight from the fragments' static bindings and fields, turns zeros and
 * unused fields into null depending on whether the meeting happened, and validates before posting.
 */
package com.jalrevio.cells

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.viewModels
import com.google.android.material.tabs.TabLayoutMediator
import com.jalrevio.cells.databinding.ActivityReportarReuniaoBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.activities.celula.reuniao.Presenca
import com.jalrevio.old.activities.celula.reuniao.ReportarReuniao
import com.jalrevio.old.activities.celula.reuniao.ReportarReuniaoTabAdapter
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.old.dialog.JalrevioAlertDialog
import org.jetbrains.anko.indeterminateProgressDialog
import java.text.SimpleDateFormat
import java.util.Date

class ReportarReuniaoActivity : BaseActivity() {

    private lateinit var binding: ActivityReportarReuniaoBinding
    /**
     * Set only by getInfoExtra from the intent's Serializable extra.
     */
    private lateinit var celula: Celula
    /**
     * Non-null means an existing meeting is being edited. estadoBotao then relabels the button,
     * and salvarReportarReuniao sends this meeting's id instead of 0.
     */
    private var reuniao: ReuniaoCelula? = null
    private val usuarioViewModel: UsuarioViewModel by viewModels()
    private val celulasViewModel: CelulaViewModel by viewModels()
    /**
     * Anko's indeterminateProgressDialog shows the dialog as it is created. It stays up until
     * initTablayout's study callback has filled the pager.
     */
    private var dialogWaitLoading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The tabs are built anew from the intent below, and their fragments take constructor
        // arguments, so none is handed back from a saved state, here or by the pager.
        super.onCreate(null)
        binding = ActivityReportarReuniaoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.viewPagerReportarReuniao.isSaveEnabled = false

        // These lists live in the fragments' companion objects and outlive any one activity.
        // Clearing them here keeps entries from an earlier report out of this one.
        ReportarReuniaoVisitantesFragment.listaDeVisitantes.clear()
        ReportarReuniaoVisitantesFragment.listaDeIDs.clear()
        ReportarReuniaoParticipantesFragment.listaDeParticipantes.clear()
        ReportarReuniaoPresencaFragment.listaPresenca.clear()
        initDialogWaitLoading()
        getInfoExtra()
        initToolbar()
        initTablayout()
        estadoBotao()
        reportarReuniao()
        configuraListaParticipantes()
    }

    private fun configuraListaParticipantes() {
        // The fetched participants are only logged. The `!!` throws if the cell has no id.
        celulasViewModel.getParticipantes(celula.id!!,
            Prefs.idIgrejaSelecionada,
            Prefs.token) { participantes ->
            Log.d(participantes.toString(), "participantescolos")
        }
    }

    private fun initDialogWaitLoading() {
        dialogWaitLoading = indeterminateProgressDialog(R.string.aguarde) {
            setCancelable(false)
        }
    }

    private fun initToolbar() {
        initDarkToolbar(binding.toolbar, getString(R.string.celula_reportar_reuniao_titulo))
    }

    private fun getInfoExtra() {
        if (intent.hasExtra("celulaReportarReuniao")) {
            // The cast throws if the extra holds another type. The meeting extra is optional and
            // leaves reuniao null when absent.
            celula = intent.getSerializableExtra("celulaReportarReuniao") as Celula
            if (intent.hasExtra("reportarReuniao")) {
                reuniao = intent.getSerializableExtra("reportarReuniao") as ReuniaoCelula?
            }
        } else {
            finish()
        }
    }

    private fun estadoBotao() {
        if (reuniao != null) {
            binding.btnReportarReuniao.text = getString(R.string.text_salvar)
        }
    }

    /**
     * Every fragment except Informações is created at once. Informações needs the study returned
     * by getEstudoReportarReuniao, so the pager gets its adapter only inside that callback. The
     * addFragment order fixes positions 0 to 4, and reunionHappened's `when` relies on that order.
     */
    private fun initTablayout() {
        val fragmentPresenca =
            ReportarReuniaoPresencaFragment(celula, this.reuniao, celulasViewModel)
        val fragmentAvaliacao =
            ReportarReuniaoAvaliacaoFragment(this.reuniao)
        val fragmentVisitantes =
            ReportarReuniaoVisitantesFragment(this.reuniao, usuarioViewModel, celulasViewModel)
        val fragmentParticipantes =
            ReportarReuniaoParticipantesFragment(celula, usuarioViewModel, celulasViewModel)
        celulasViewModel.getEstudoReportarReuniao(Prefs.idIgrejaSelecionada, Prefs.token) { estudo ->
            val fragmentInformacoes =
                ReportarReuniaoInformacoesFragment(celula,
                    estudo,
                    this.reuniao,
                    celulasViewModel,
                    {
                        // The Informações fragment reports whether the meeting happened, and the
                        // tab labels and enabled states are rebuilt from that.
                        reunionHappened(it)
                    })
            binding.viewPagerReportarReuniao.adapter =
                ReportarReuniaoTabAdapter(supportFragmentManager, this.lifecycle)
            // Four offscreen pages plus the current one keep all five fragments alive. The button
            // reads their static bindings, so each one's views must exist.
            binding.viewPagerReportarReuniao.offscreenPageLimit = 4
            (binding.viewPagerReportarReuniao.adapter as ReportarReuniaoTabAdapter).addFragment(
                fragmentInformacoes
            )
            (binding.viewPagerReportarReuniao.adapter as ReportarReuniaoTabAdapter).addFragment(
                fragmentPresenca
            )
            (binding.viewPagerReportarReuniao.adapter as ReportarReuniaoTabAdapter).addFragment(
                fragmentParticipantes
            )
            (binding.viewPagerReportarReuniao.adapter as ReportarReuniaoTabAdapter).addFragment(
                fragmentVisitantes
            )
            (binding.viewPagerReportarReuniao.adapter as ReportarReuniaoTabAdapter).addFragment(
                fragmentAvaliacao
            )
            dialogWaitLoading?.dismiss()
        }
    }

    /**
     * Each call attaches a new TabLayoutMediator for the current answer. When aconteceu is false,
     * positions 1 to 4 get no label and their tab views are disabled, which leaves only
     * Informações usable. When it is true, all five tabs get labels and are enabled.
     */
    private fun reunionHappened(aconteceu: Boolean) {
        TabLayoutMediator(
            binding.tabLayoutReportarReuniao,
            binding.viewPagerReportarReuniao,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                when (position) {
                    0 -> {
                        tab.text = resources.getString(R.string.celula_reportar_reuniao_informacoes)
                    }
                    1 -> {
                        if (aconteceu)
                            tab.text = resources.getString(R.string.celula_reportar_reuniao_presenca)
                        tab.customView?.isEnabled = aconteceu
                        tab.view.isEnabled = aconteceu
                    }
                    2 -> {
                        if (aconteceu)
                            tab.text =
                                resources.getString(R.string.celula_reportar_reuniao_participants)
                        tab.customView?.isEnabled = aconteceu
                        tab.view.isEnabled = aconteceu
                    }
                    3 -> {
                        if (aconteceu)
                            tab.text =
                                resources.getString(R.string.celula_reportar_reuniao_visitantes)
                        tab.customView?.isEnabled = aconteceu
                        tab.view.isEnabled = aconteceu
                    }
                    4 -> {
                        if (aconteceu)
                            tab.text =
                                resources.getString(R.string.celula_reportar_reuniao_avaliacoes)
                        tab.customView?.isEnabled = aconteceu
                        tab.view.isEnabled = aconteceu
                    }
                }
            }).attach()
    }

    private fun reportarReuniao() {
        binding.btnReportarReuniao.setOnClickListener {

            //Pegar primeira aba de reportar reunião
            val simpleDateFormatData = SimpleDateFormat("dd/MM/yyyy")
            val data: Date? = try {
                simpleDateFormatData.parse(ReportarReuniaoInformacoesFragment.binding.dataReuniao.text.toString())
            } catch (e: Exception) {
                null
            }
            val simpleDateFormatHoraInicio = SimpleDateFormat("HH:mm")
            // "HH:mm" parses to that time on the epoch day, so comparing the two times compares
            // only the time of day. For example, 19:30 to 21:00 passes validation, while 23:00 to
            // 00:30 fails because the end is not later than the start.
            var horaInicio: Date? = try {
                simpleDateFormatHoraInicio.parse(ReportarReuniaoInformacoesFragment.binding.horaInicioReuniao.text.toString())
            } catch (e: Exception) {
                null
            }
            val simpleDateFormatHoraFim = SimpleDateFormat("HH:mm")
            var horaFim: Date? = try {
                simpleDateFormatHoraFim.parse(ReportarReuniaoInformacoesFragment.binding.horaFimReuniao.text.toString())
            } catch (e: Exception) {
                null
            }
            // Always a non-null string here, even if empty. It becomes null only in the branch for
            // a meeting that happened, and that null tells the validator which set of checks to
            // run.
            var motivo: String? =
                ReportarReuniaoInformacoesFragment.binding.reportarReuniaoMotivo.text.toString()
            var temaLivre: String? =
                ReportarReuniaoInformacoesFragment.binding.campoAssuntoTemaLivre.text.toString()
            var descricao: String? = ReportarReuniaoInformacoesFragment.binding.local.text.toString()
            var anfitrao: Int? = ReportarReuniaoInformacoesFragment.anfitriaoEscolhido
            var estudo: Int? = ReportarReuniaoInformacoesFragment.estudoEscolhido
            var presenca: ArrayList<Presenca>? =
                ReportarReuniaoPresencaFragment.listaPresenca
            var nota: Int? = ReportarReuniaoAvaliacaoFragment.notaAvaliacao
            var visitantes: List<Int>? =
                ReportarReuniaoVisitantesFragment.listaDeIDs
            // Read even when no offer is marked, so a typed value can still reach the request when
            // the offer radios are left unchecked.
            val valorOfertado: String =
                ReportarReuniaoAvaliacaoFragment.binding.avaliacaoValor.text.toString()
            var observacoesOferta: String? =
                ReportarReuniaoAvaliacaoFragment.binding.avaliacaoAcontecimentos.text.toString()
            var oferta: String? = null
            var ofertado: Boolean? = false
            var temaEstudo = false
            var realizada = false

            //Verificar se houve valor ofertado
            if (valorOfertado.isNotEmpty()) {
                // Decimal points become commas, so "25.50" is sent as "25,50". An empty field
                // leaves oferta null.
                oferta = valorOfertado.replace(".", ",")
            }
            // The fragments use 0 for "nothing chosen" in the rating, host and study fields, and
            // the request carries null instead.
            if (nota == 0) {
                nota = null
            }
            if (anfitrao == 0) {
                anfitrao = null
            }
            if (estudo == 0) {
                estudo = null
            }

            //Verificar se o toggle esta ligado ou desligado

            // Caso o usuário marque que a reunião não aconteceu.
            if (ReportarReuniaoInformacoesFragment.binding.houveReuniaoNao.isChecked) {
                realizada = false
                anfitrao = null
                horaInicio = null
                horaFim = null
                temaEstudo = false
                temaLivre = null
                estudo = null
                ofertado = null
                oferta = null
                descricao = null
                observacoesOferta = null
                nota = null
                presenca = null
                visitantes = null
            }
            // Caso o usuário marque que a reunião aconteceu.
            else if (ReportarReuniaoInformacoesFragment.binding.houveReuniaoSim.isChecked) {
                // Each branch below sets motivo to null, so a meeting that happened is validated
                // by times, topic and offer, not by reason.
                realizada = true
                // Verifica se a reunião foi por tema de estudo
                if (ReportarReuniaoInformacoesFragment.binding.reuniaoTemaEstudo.isChecked) {
                    temaEstudo = true
                    temaLivre = null
                }
                //Verifica se a reuinão foi por tema livre
                else if (ReportarReuniaoInformacoesFragment.binding.reuniaoTemaLivre.isChecked) {
                    temaEstudo = false
                    estudo = null
                }
                // Verifica se houve oferta na reunião
                if (ReportarReuniaoAvaliacaoFragment.binding.houveOfertaSim.isChecked) {
                    ofertado = true
                    motivo = null
                }
                //Verifica se não houve oferta na reunião
                else if (ReportarReuniaoAvaliacaoFragment.binding.houveOfertaNao.isChecked) {
                    // No offer discards any typed amount, so a leftover value is not sent.
                    ofertado = false
                    motivo = null
                    oferta = null
                } else {
                    motivo = null
                }
            }

            // Reportar reunião
            val reportarReuniao = ReportarReuniao(
                data,
                realizada,
                motivo,
                horaInicio,
                horaFim,
                estudo,
                temaLivre,
                ofertado,
                oferta,
                nota,
                observacoesOferta,
                anfitrao,
                descricao,
                presenca,
                visitantes,
                temaEstudo,
            )

            //Verificar se a requisicao não possui errocmo falta de preencher
            if (verificaCamposRequisicao(reportarReuniao)) {
                ///chamar service
                salvarReportarReuniao(reportarReuniao)
            }
        }
    }


    private fun salvarReportarReuniao(reportarReuniao: ReportarReuniao) {
        // 0 marks a new report; otherwise the id of the meeting being edited is sent.
        val reuniaoID = if (reuniao != null) reuniao?.id!! else 0
        // A separate dialog from dialogWaitLoading, dismissed in the callback whatever the result.
        val dialog = indeterminateProgressDialog(R.string.aguarde) {
            setCancelable(false)
        }
        celulasViewModel.reportarReuniao(reportarReuniao,
            celula.id!!,
            reuniaoID,
            Prefs.idIgrejaSelecionada,
            Prefs.token) { celula ->
            dialog.dismiss()
            // A non-null result counts as success and closes the screen. A null result shows an
            // error and leaves the form open, so the user can resend.
            if (celula != null) {
                Toast.makeText(this, "Reunião reportada", Toast.LENGTH_LONG).show()
                finish()
            } else {
                Toast.makeText(this,
                    getString(R.string.reportar_reuniao_nao_possivel_reportar),
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Stops at the first failing check, shows its message as a toast or an alert, and returns
     * false. A null motivo selects the checks for a meeting that happened; otherwise only a
     * non-empty reason is required.
     */
    private fun verificaCamposRequisicao(reportarReuniao: ReportarReuniao): Boolean {
        if (reportarReuniao.data == null) {
            Toast.makeText(this,
                getString(R.string.reportar_reuniao_preencha_data),
                Toast.LENGTH_LONG).show()
            return false
        } else if (reportarReuniao.motivo == null) {
            if (reportarReuniao.data == null) {
                Toast.makeText(this,
                    getString(R.string.reportar_reuniao_preencha_data),
                    Toast.LENGTH_LONG).show()
                return false
            } else if (reportarReuniao.horarioInicio == null || reportarReuniao.horarioTermino == null || reportarReuniao.horarioInicio!! >= reportarReuniao.horarioTermino!!) {
                JalrevioAlertDialog(this).show("",
                    getString(R.string.reportar_reuniao_preencha_hora_inicial),
                    getString(R.string.string_voltar))
                return false
            } else if (reportarReuniao.flagAssunto == true && reportarReuniao.estudo == null) {
                JalrevioAlertDialog(this).show("",
                    getString(R.string.reportar_reuniao_selecione_estudo),
                    getString(R.string.string_voltar))
                return false
            } else if (reportarReuniao.flagAssunto != true && reportarReuniao.descricaoTemaLivre?.isEmpty() == true) {
                JalrevioAlertDialog(this).show("",
                    getString(R.string.repotra_reuniao_preencha_campo_tema_livre),
                    getString(R.string.string_voltar))
                return false
            } else if (reportarReuniao.flagHouveOferta == true && reportarReuniao.oferta == null) {
                Toast.makeText(this,
                    getString(R.string.reportar_reuniao_preencha_campo_oferta),
                    Toast.LENGTH_LONG).show()
                return false
            } else {
                return true
            }
        } else {
            // With the meeting marked as not held, an empty reason field arrives as "" rather than
            // null and is rejected here.
            if (reportarReuniao.motivo!!.isNotEmpty()) {
                return true
            } else {
                Toast.makeText(this,
                    getString(R.string.reportar_reuniao_preencha_motivo),
                    Toast.LENGTH_LONG).show()
                return false
            }
        }
    }
}
