/*
 * Shows the details of one group whose id arrives in the "idCelula" intent extra, fetching it
 * through CelulaViewModel with the selected church id and token from Prefs. onCreate inflates the
 * layout and reads the extras. The view model callback works out whether the group is full, then
 * hands the data to initCelulaInfo, which fills the image, tags, description, meetings, address,
 * leader and buttons. The jaParticipa and estahLotada fields are set before initCelulaInfo runs
 * and decide which address detail and which buttons appear. Joining goes through a confirmation
 * dialog, after which enviarRequisicao sends the request and shows the outcome in an alert.
 */
package com.jalrevio.cells

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalrevio.cells.databinding.ActivityDetalheCelulaBinding
import com.jalrevio.cells.databinding.DialogConfirmarParticipacaoCelulaBinding
import com.jalrevio.cells.databinding.ItemTagCelulaBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.activities.celula.reuniao.ReuniaoAdapter
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.common.getTermoCelula
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.dialogs.CommonDialog
import com.jalrevio.welcome.showDialogLogin
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class DetalheCelulaActivity : BaseActivity() {

    private lateinit var binding: ActivityDetalheCelulaBinding
    /**
     * True only when the intent carries "participante" as true. It decides whether the hidden
     * address is revealed and whether the meetings button or the join button is offered.
     */
    private var jaParticipa: Boolean = false
    /**
     * Starts as true, so the group counts as full until a successful fetch recomputes it. It is
     * only read when the join button is tapped.
     */
    private var estahLotada: Boolean = true
    private val celulasViewModel: CelulaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetalheCelulaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initDarkToolbar(binding.toolbar, getTermoCelula())
        getCelulaExtra()
    }

    private fun getCelulaExtra() {
        if (intent.hasExtra("idCelula")) {
            // The hasExtra check keeps the default false when the extra is absent.
            if (intent.hasExtra("participante")) jaParticipa = intent.getBooleanExtra("participante", false)
            getDetalhesCelula(intent.getIntExtra("idCelula", 0))
        } else {
            binding.msgFail.text = getString(R.string.celula_detalhe_erro, getTermoCelula())
            binding.msgFail.visibility = View.VISIBLE
        }
    }

    private fun getDetalhesCelula(idCelula: Int) {
        // The progress dialog is shown before the request and dismissed first thing in the
        // callback, on both success and failure.
        val dialog = indeterminateProgressDialog(getString(R.string.celula_detalhe_loading, getTermoCelula()))

        celulasViewModel.getDetalhesCelula(idCelula, Prefs.idIgrejaSelecionada, Prefs.token) { celula, reunioes ->
            dialog.dismiss()
            // Both the group and its meetings must be non-null; otherwise the same error message
            // as for a missing id is shown.
            if (celula != null && reunioes != null) {
                val participantesAtivos = celula.quantidadeParticipantesAtivos ?: 0
                // A missing limit becomes Int.MAX_VALUE, so the group never counts as full, and a
                // missing active count becomes 0. For example, 12 active with a limit of 12 is
                // full, while 12 active with no limit is not.
                val participantesMaximo = celula.limiteParticipantes ?: Int.MAX_VALUE
                estahLotada = participantesAtivos >= participantesMaximo
                initCelulaInfo(celula, reunioes)
            } else {
                binding.msgFail.text = getString(R.string.celula_detalhe_erro, getTermoCelula())
                binding.msgFail.visibility = View.VISIBLE
            }
        }
    }

    private fun initCelulaInfo(celula: Celula, reunioes: List<ReuniaoCelula>) {
        binding.labelLider.text = getString(R.string.celula_detalhe_lider, getTermoCelula()).capitalize()

        binding.layoutInfo.visibility = View.VISIBLE
        Glide.with(this).load(celula.image?.url).placeholder(R.drawable.placeholder_celula).into(binding.imagem)
        binding.titulo.text = celula.nome

        // Each category name becomes a tag chip in layoutTags, and a null category list adds none.
        // The chip background alpha of 39 out of 255 is roughly 15% opacity.
        celula.categorias?.map { it.nome }.orEmpty().forEach { categoria ->
            binding.layoutTags.addView(ItemTagCelulaBinding.inflate(layoutInflater).apply {
                textTag.background.alpha = 39
                textTag.text = categoria
            }.root)
        }

        binding.containerDetailCelulas?.visibility = View.VISIBLE

        // The neighborhood tag comes after the category tags. It is taken only from the first
        // address and only when it is non-empty.
        if (!celula.enderecos.isNullOrEmpty()) {
            celula.enderecos?.get(0)?.bairro?.let { bairro ->
                if (bairro.isNotEmpty()) {
                    binding.layoutTags.addView(ItemTagCelulaBinding.inflate(layoutInflater).apply {
                        textTag.background.alpha = 39
                        textTag.text = bairro
                    }.root)
                }
            }
        }

        binding.description.text = celula.descricao

        // The meetings section is hidden when celula.reunioes is null or empty; otherwise the list
        // is bound to a vertical RecyclerView.
        if (celula.reunioes.isNullOrEmpty()) {
            binding.layoutReuniao.visibility = View.GONE
        } else {
            binding.recyclerReuniao.layoutManager = LinearLayoutManager(this)
            binding.recyclerReuniao.adapter = ReuniaoAdapter(this, celula.reunioes!!) { reuniaoClicked ->

            }
        }

        // Mapa
        if (!celula.enderecos.isNullOrEmpty()) {
            val endereco = celula.enderecos!![0]

            // flagExibirEndereco is a nullable Boolean, so there are three branches. True shows
            // the full address to everyone. False shows the full address only to participants;
            // everyone else gets the short address and the address label and card are hidden. Null
            // shows the short address without directions.
            when (celula.flagExibirEndereco) {
                true -> {
                    binding.endereco.text = endereco.enderecoCompleto

                    // The directions button is wired only when both coordinates are present, and
                    // is hidden otherwise. For example, it builds the query "loc:-23.5,-46.6
                    // (Name)".
                    if (endereco.latitude != null && endereco.longitude != null) {
                        binding.btnComoChegar.setOnClickListener {
                            val coordinate = "${endereco.latitude},${endereco.longitude}"
                            val name = celula.nome
                            val gmm = "http://maps.google.com/maps?q=loc:$coordinate ($name)"
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(gmm))
                            // The intent is pinned to the Google Maps app. If resolveActivity
                            // finds no handler, the tap does nothing.
                            intent.setPackage("com.google.android.apps.maps")
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                            }
                        }
                    } else {
                        binding.btnComoChegar.visibility = View.GONE
                    }
                }
                false -> {
                    if (jaParticipa) {
                        binding.endereco.text = endereco.enderecoCompleto

                        // Same directions wiring as the true branch, reached only by participants.
                        if (endereco.latitude != null && endereco.longitude != null) {
                            binding.btnComoChegar.setOnClickListener {
                                val coordinate = "${endereco.latitude},${endereco.longitude}"
                                val name = celula.nome
                                val gmm = "http://maps.google.com/maps?q=loc:$coordinate ($name)"
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(gmm))
                                intent.setPackage("com.google.android.apps.maps")
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent)
                                }
                            }
                        } else {
                            binding.btnComoChegar.visibility = View.GONE
                        }
                    } else {
                        binding.endereco.text = endereco.enderecoCurto()
                        binding.btnComoChegar.visibility = View.GONE
                        binding.labelEndereco.visibility = View.GONE
                        binding.cardEndereco.visibility = View.GONE
                    }
                }
                else -> {
                    binding.endereco.text = endereco.enderecoCurto()
                    binding.btnComoChegar.visibility = View.GONE
                }
            }
        } else {
            binding.labelEndereco.visibility = View.GONE
            binding.cardEndereco.visibility = View.GONE
        }

        // Responsável
        if (celula.lider != null) {
            celula.lider.let { lider ->
                Glide.with(this).load(lider?.image?.url).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.ic_perfil).into(binding.fotoResponsavel)
                binding.nomeResponsavel.text = "${lider?.nome} ${lider?.sobrenome ?: ""}"

                if (celula.flagExibirTelefoneLider == true) {
                    binding.telefoneResponsavel.text = lider?.telefone
                    binding.emailResponsavel.text = lider?.email
                } else {
                    binding.telefoneResponsavel.visibility = View.GONE
                    binding.emailResponsavel.visibility = View.GONE
                }
            }
        } else {
            binding.labelResponsavel.visibility = View.GONE
            binding.cardResponsavel.visibility = View.GONE
        }

        // Only an explicit false hides the join button here; null keeps it. The jaParticipa check
        // below can still hide it.
        if (celula.flagReceberSolicitacao == false) {
            binding.btnParticipar.visibility = View.GONE
        }

        // Participants get the meetings button, which opens ReunioesActivity with the group passed
        // under "celula". Everyone else gets the join button instead.
        if (jaParticipa) {
            binding.btnParticipar.visibility = View.GONE
            binding.btnReunioes.setOnClickListener { startActivity<ReunioesActivity>("celula" to celula) }
        } else {
            binding.btnReunioes.visibility = View.GONE
            binding.btnParticipar.setOnClickListener {
                // Both Prefs.usuario and Prefs.user must be set; otherwise a login dialog is shown
                // instead of the join flow.
                if (Prefs.usuario != null && Prefs.user != null) {
                    if (!estahLotada) {
                        // A null group id falls back to 0.
                        showDialogConfirmacao(celula.id ?: 0)
                    } else {
                        val dialog = CommonDialog(this)
                        dialog.show(
                            message = getString(R.string.the_group_participant_limit_has_been_reached),
                            positiveText = getString(R.string.entendi_common)
                        )
                    }
                } else {
                    val msg = getString(R.string.celula_participar_login)
                    showDialogLogin("LOGIN", msg)
                }
            }
        }
    }

    private fun showDialogConfirmacao(idCelula: Int) {
        // This local binding shadows the activity's layout binding inside this method.
        val binding = DialogConfirmarParticipacaoCelulaBinding.inflate(layoutInflater)
        val di = alert{
            customView = binding.root
        }.show()

        // Close and cancel both only dismiss the dialog.
        binding.btnFechar.setOnClickListener { di.dismiss() }
        binding.btnCancelar.setOnClickListener { di.dismiss() }
        binding.btnConfirmar.setOnClickListener {
            // Confirming dismisses the dialog before the request starts, so its own loading dialog
            // is the only one on screen.
            di.dismiss()
            enviarRequisicao(idCelula)
        }
    }

    private fun enviarRequisicao(idCelula: Int) {
        val loading = indeterminateProgressDialog(R.string.celula_participar_loading)

        // On success a fixed success message is shown. On failure the message from the callback is
        // preferred, falling back to a generic failure string when it is null.
        celulasViewModel.solicitarParticipacaoCelula(idCelula, Prefs.idIgrejaSelecionada, Prefs.token) { success, msg ->
            loading.dismiss()
            val msgAlert = if (success) {
                getString(R.string.celula_participar_success)
            } else {
                msg ?: getString(R.string.celula_participar_fail)
            }
            alert(msgAlert) {
                positiveButton(android.R.string.ok) {}
            }.show()
        }
    }
}
