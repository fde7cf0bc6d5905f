/*
 * Lets the user choose ticket quantities for an event received in the launching intent, and shows
 * a running price total. The list adapter's callback recomputes the total and the ticket count
 * whenever quantities change. The continue button reads that count, may show a terms dialog that
 * needs a checked checkbox, and then starts AddUtilizadorActivity for a result. When that activity
 * returns OK, this one returns OK to its own caller and closes. A cash or transfer information
 * card stays visible only for paid events that offer those methods and have information text.
 */
package com.jalrevio.events

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.events.databinding.ActivityEscolhaIngressosBinding
import com.jalrevio.events.databinding.DialogInformacaoDinheiroBinding
import com.jalrevio.events.databinding.DialogTermosParticipacaoEventoBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.ingresso.Ingresso
import com.jalrevio.old.activities.eventos.ingresso.TipoIngressoAdapter
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.common.prettyPrice
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult

class EscolhaIngressosActivity : BaseActivity() {

    private lateinit var binding: ActivityEscolhaIngressosBinding
    /**
     * Sum of quantity times price over all ticket types, rebuilt by the adapter callback.
     */
    private var total: Float = 0.0F
    private lateinit var adapter: TipoIngressoAdapter
    /**
     * Number of tickets selected across all types; the continue button does nothing while it is
     * zero.
     */
    private var quantidadeIngressos: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEscolhaIngressosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initDarkToolbar(binding.toolbar, getString(R.string.evento_escolha_titulo))
        getEventoExtra()

        binding.btnVoltar.setOnClickListener { finish() }
    }

    private fun getEventoExtra() {
        intent.let {
            // Both extras are required; if either is missing the screen closes straight away.
            if (it.hasExtra("evento") && it.hasExtra("ingressos")) {
                val evento = it.getSerializableExtra("evento") as Evento
                val ingressosJaComprados = it.getSerializableExtra("ingressos") as List<Ingresso>
                initInfoEvento(evento, ingressosJaComprados)
            } else finish()
        }
    }

    private fun initInfoEvento(evento: Evento, ingressosJaComprados: List<Ingresso>) {
        initFormasPagamento(evento)

        // The count of tickets already bought is stored on the event, which is later passed on as
        // the "evento" extra.
        evento.qntIngresosComprados = ingressosJaComprados.size

        // The third argument is true only when the flag is exactly false, so a null flag counts as
        // fees assumed.
        adapter = TipoIngressoAdapter(this, evento.tiposIngresso ?: listOf(), evento.flagAssumirTaxasServico == false) { tiposIngresso ->
            var novoTotal = 0.0F
            var mostrarLabelTaxaTotal = false
            quantidadeIngressos = 0
            tiposIngresso.forEach { tipoIngresso ->
                novoTotal += tipoIngresso.quantidadeComprar * (tipoIngresso.valor ?: 0.0F)
                quantidadeIngressos += tipoIngresso.quantidadeComprar
                // The fee label appears once any selected type is paid and the event does not
                // assume service fees.
                if ((tipoIngresso.valor ?: 0.0F) > 0.0F && evento.flagAssumirTaxasServico == false && (tipoIngresso.quantidadeComprar > 0))
                    mostrarLabelTaxaTotal = true
            }
            total = novoTotal
            binding.valorTotal.text = total.prettyPrice(this)
            binding.labelTaxaTotal.visibility = if (mostrarLabelTaxaTotal) View.VISIBLE else View.GONE
        }

        // Shows the starting total of zero before any selection.
        binding.valorTotal.text = total.prettyPrice(this)

        binding.recyclerIngressos.layoutManager = LinearLayoutManager(this)
        binding.recyclerIngressos.adapter = adapter
        // Turns off the list's own nested scrolling, so it scrolls together with the view that
        // contains it.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerIngressos, false)

        binding.btnContinuar.setOnClickListener { btnContinuarClicked(evento) }
    }

    private fun initFormasPagamento(evento: Evento) {
        when {
            // Free events are checked first, so the card is hidden even when cash methods are
            // listed.
            evento.gratuito -> {
                binding.cardInfoDinheiro.visibility = View.GONE
                binding.labelInfoDinheiro.visibility = View.GONE
            }
            (evento.metodosPagamento?.map { it.codigo } ?: listOf()).run { contains("DINHEIRO") || contains("TRANSFERENCIA") } && !evento.informacoesPagamentoDinheiroTransferencia.isNullOrEmpty() -> {
                val shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation)
                binding.cardInfoDinheiro.startAnimation(shakeAnimation)

                binding.btnInfoDinheiro.setOnClickListener {
                    val alertBinding = DialogInformacaoDinheiroBinding.inflate(layoutInflater)
                    alert {
                        customView = alertBinding.root
                    }.show().apply {
                        // The HTML is rendered, and LinkMovementMethod makes its links clickable.
                        alertBinding.textInformacao.text = Html.fromHtml(evento.informacoesPagamentoDinheiroTransferencia)
                        alertBinding.textInformacao.movementMethod = LinkMovementMethod.getInstance()
                        alertBinding.btnEntendi.setOnClickListener { dismiss() }
                    }
                }
            }
            else -> {
                binding.cardInfoDinheiro.visibility = View.GONE
                binding.labelInfoDinheiro.visibility = View.GONE
            }
        }
    }

    private fun btnContinuarClicked(evento: Evento) {
        if (quantidadeIngressos > 0) {
            // The terms dialog appears only when the event has non-empty information text;
            // otherwise the next screen opens directly.
            if (!evento.informacoes.isNullOrEmpty() && evento.informacoes!!.isNotEmpty()) {
                val bindingAlert = DialogTermosParticipacaoEventoBinding.inflate(layoutInflater)
                alert {
                    customView = bindingAlert.root
                }.show().apply {
                    bindingAlert.textTermos.text = Html.fromHtml(evento.informacoes)
                    bindingAlert.textTermos.movementMethod = LinkMovementMethod.getInstance()
                    bindingAlert.btnContinuar.setOnClickListener {
                        // Without the checkbox ticked, a toast appears and the dialog stays open.
                        if (bindingAlert.checkbox.isChecked) {
                            startActivityForResult<AddUtilizadorActivity>(445,
                                    "evento" to evento
                            )
                            dismiss()
                        } else {
                            val msg = Toast.makeText(this@EscolhaIngressosActivity, R.string.evento_escolha_termos_aceitar, Toast.LENGTH_SHORT)
                            msg.show()
                        }
                    }
                }
            } else {
                startActivityForResult<AddUtilizadorActivity>(445,
                        "evento" to evento
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result, whatever its request code, closes this screen and passes OK back; other
        // results leave the user here.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
