/*
 * Collects, for each ticket being bought for an event, the name of the person who will use it and,
 * when the event defines dynamic questions, that person's answers, then enrolls directly or hands
 * over to payment. getExtras reads the Evento from the intent and initAdapter expands its ticket
 * types into one IngressoRecieved per unit while summing valorTotal. Without questions every
 * ticket is edited in a list; with questions a single card shows one ticket at a time, tracked by
 * positionPergunta. btnClicked validates and advances the card, and finalizarUtilizadores either
 * calls the view model's enrollment for a zero total or starts payment. An OK result from payment
 * is passed back to the caller.
 */
package com.jalrevio.events

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.events.databinding.ActivityAddUtilizadorBinding
import com.jalrevio.events.databinding.PerguntaBinding
import com.jalrevio.events.databinding.PerguntaCheckboxBinding
import com.jalrevio.events.databinding.PerguntaRadioBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.eventos.Evento
import com.jalrevio.old.activities.eventos.EventoConfirmacaoActivity
import com.jalrevio.old.activities.eventos.EventoViewModel
import com.jalrevio.old.activities.eventos.PerguntaEvento
import com.jalrevio.old.activities.eventos.UtilizadorAdapter
import com.jalrevio.old.activities.eventos.ingresso.IngressoRecieved
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.common.addOpcoes
import com.jalrevio.old.pagamento.CartaoUsuario
import com.jalrevio.old.utils.Prefs
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import org.jetbrains.anko.alert
import org.jetbrains.anko.childrenSequence
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.internals.AnkoInternals

class AddUtilizadorActivity : BaseActivity() {

    private lateinit var evento: Evento
    private var adapter: UtilizadorAdapter? = null
    /**
     * Sum of valor × quantidadeComprar over ticket types with quantidadeComprar > 0, with a null
     * valor counted as 0; two tickets at 25 plus one at 10 give 60. Exactly 0 sends
     * finalizarUtilizadores down the direct enrollment path.
     */
    var valorTotal = 0f
    private var cartaoSalvo: CartaoUsuario? = null
    private var numeroCartao = ""
    private var cvv = ""
    private var validade = ""
    private var nomeTitular = ""
    private var titular = true
    private var nascimento = ""
    private var cpf = ""
    private var salvarCartao = false
    /**
     * Holds one entry per ticket unit, in tiposIngresso order; the list adapter, the question
     * card, validation, enrollment and payment all read this same list.
     */
    val ingressosComprar: MutableList<IngressoRecieved> = mutableListOf()
    /**
     * Separates the options in pergunta.opcoes and joins several checked checkbox options into one
     * stored answer.
     */
    private val SEPARADOR_OPCOES = ";"
    /**
     * Set while an enrollment request is pending so repeated presses send nothing; reset in the
     * request callback.
     */
    private var fazendoInscricao = false

    val eventoViewModel: EventoViewModel by viewModels()

    private lateinit var binding: ActivityAddUtilizadorBinding
    /**
     * Index into ingressosComprar of the ticket shown on the question card; only btnClicked and
     * onBackPressed move it, and they keep it between 0 and size - 1.
     */
    private var positionPergunta = 0
    /**
     * Kept so the watcher on the shared name field can be detached before the field is loaded with
     * another ticket.
     */
    private var textWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddUtilizadorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initDarkToolbar(binding.toolbar, getString(R.string.evento_utilizador_titulo))

        getExtras()
    }

    /**
     * Without an "evento" extra the screen finishes at once. Every other extra falls back to an
     * empty string, to true for titular or to false for salvarCartao when absent.
     */
    private fun getExtras() {
        if (intent.hasExtra("evento")) {
            evento = intent.getSerializableExtra("evento") as Evento
            initAdapter()
            binding.btnConfirmar.setOnClickListener { btnClicked(evento) }

            cartaoSalvo =
                if (intent.hasExtra("cartaoSalvo"))
                    intent.getSerializableExtra("cartaoSalvo") as CartaoUsuario else null
            numeroCartao =
                if (intent.hasExtra("numeroCartao")) intent.getStringExtra("numeroCartao")!! else ""
            cvv = if (intent.hasExtra("cvv")) intent.getStringExtra("cvv")!! else ""
            validade =
                if (intent.hasExtra("validade")) intent.getStringExtra("validade")!! else ""
            nomeTitular =
                if (intent.hasExtra("nomeTitular")) intent.getStringExtra("nomeTitular")!! else ""
            titular =
                if (intent.hasExtra("titular")) intent.getBooleanExtra("titular", true) else true
            nascimento =
                if (intent.hasExtra("nascimento")) intent.getStringExtra("nascimento")!! else ""
            cpf = if (intent.hasExtra("cpf")) intent.getStringExtra("cpf")!! else ""
            salvarCartao =
                if (intent.hasExtra("salvarCartao")) intent.getBooleanExtra("salvarCartao", false) else false
        } else finish()
    }

    /**
     * A type with quantidadeComprar 3 yields three entries; the first is prefilled with the user's
     * nome and sobrenome joined by a space (null parts dropped), the other two start blank. Every
     * entry gets the event's camposDinamicos, or an empty list.
     */
    private fun initAdapter() {
        evento.tiposIngresso?.forEach {
            if (it.quantidadeComprar > 0) {
                valorTotal += (it.valor ?: 0f) * it.quantidadeComprar
                ingressosComprar.addAll((0 until it.quantidadeComprar).map { position ->
                    IngressoRecieved(
                        it,
                        if (position == 0) listOfNotNull(Prefs.usuario?.nome, Prefs.usuario?.sobrenome).joinToString(" ") else "",
                        evento.camposDinamicos ?: listOf()
                    )
                })
            }
        }

        // A non-empty question list selects the one-ticket card; otherwise all tickets are edited
        // at once in the RecyclerView.
        if (evento.camposDinamicos != null && evento.camposDinamicos!!.isNotEmpty()) {
            binding.recyclerUtilizadores.visibility = View.GONE
            setInfoCardInformacoes()
        } else {
            binding.cardInformacoes.root.visibility = View.GONE
            adapter =
                UtilizadorAdapter(this, ingressosComprar, Prefs.usuario?.nome ?: "")
            binding.recyclerUtilizadores.layoutManager =
                LinearLayoutManager(this)
            binding.recyclerUtilizadores.adapter = adapter
        }
    }

    /**
     * Renders the ticket at positionPergunta; with five tickets and positionPergunta 1 the counter
     * reads "2/5".
     */
    private fun setInfoCardInformacoes() {
        val ingresso = ingressosComprar[positionPergunta]
        binding.cardInformacoes.tipoIngresso.text = ingresso.tipoIngresso.descricao
        binding.cardInformacoes.numeroIngresso.text =
            "${positionPergunta + 1}/${ingressosComprar.size}"

        // Without this removal, the setText below would fire the previous ticket's watcher and
        // copy the new ticket's name into the previous ticket, and watchers would pile up on the
        // field.
        binding.cardInformacoes.utilizador.removeTextChangedListener(textWatcher)
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                ingresso.utilizador = s.toString()
            }
        }
        // Loading the stored name before attaching the new watcher keeps the load from counting as
        // an edit.
        binding.cardInformacoes.utilizador.setText(ingresso.utilizador)
        binding.cardInformacoes.utilizador.addTextChangedListener(textWatcher)

        // Question views are rebuilt for every ticket. A question's position in camposDinamicos is
        // also its index into ingresso.respostas. Types other than text, radio and checkbox get no
        // view.
        binding.cardInformacoes.layoutPerguntas.removeAllViews()
        evento.camposDinamicos!!.forEachIndexed { index, pergunta ->
            when (pergunta.tipo) {
                "text" -> addPerguntaTexto(ingresso, pergunta, index)
                "radio" -> addPerguntaRadio(ingresso, pergunta, index)
                "checkbox" -> addPerguntaCheckbox(ingresso, pergunta, index)
            }
        }
    }

    /**
     * The label is "n - descricao"; for a required question the marker is appended and only it
     * gets the lighter font. With index 0 and descricao "Idade", "1 - Idade" has length 9, so the
     * span runs from 9 to the end. The answer watcher lives on a freshly inflated view that the
     * next removeAllViews discards.
     */
    private fun addPerguntaTexto(ingresso: IngressoRecieved, pergunta: PerguntaEvento, index: Int) {
        val binding = PerguntaBinding.inflate(layoutInflater)

        val descricaoCompleta = "${index + 1} - ${pergunta.descricao}"
        val textoPergunta = SpannableStringBuilder().append(descricaoCompleta)
        if (pergunta.flagObrigatorio) {
            textoPergunta.append(" ${getString(R.string.evento_utilizador_obrigatorio)}")
            textoPergunta.setSpan(
                CalligraphyTypefaceSpan(
                    ResourcesCompat.getFont(
                        this,
                        R.font.avenir_next_ultlt
                    )
                ), descricaoCompleta.length, textoPergunta.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.pergunta.text = textoPergunta
        binding.resposta.setText(ingresso.respostas[index].resposta)
        binding.resposta.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                ingresso.respostas[index].resposta = s.toString()
            }
        })

        this@AddUtilizadorActivity.binding.cardInformacoes.layoutPerguntas.addView(binding.root)
    }

    /**
     * Boxes are preselected by splitting the stored answer: with stored "A;C" and options "A;B;C",
     * A and C start checked. An empty stored answer splits to a single empty string and so matches
     * no non-empty option.
     */
    private fun addPerguntaCheckbox(
        ingresso: IngressoRecieved,
        pergunta: PerguntaEvento,
        index: Int
    ) {
        val binding = PerguntaCheckboxBinding.inflate(layoutInflater)

        val descricaoCompleta = "${index + 1} - ${pergunta.descricao}"
        val textoPergunta = SpannableStringBuilder().append(descricaoCompleta)
        if (pergunta.flagObrigatorio) {
            textoPergunta.append(" ${getString(R.string.evento_utilizador_obrigatorio)}")
            textoPergunta.setSpan(
                CalligraphyTypefaceSpan(
                    ResourcesCompat.getFont(
                        this,
                        R.font.avenir_next_ultlt
                    )
                ), descricaoCompleta.length, textoPergunta.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.perguntaCheck.text = textoPergunta
        binding.layoutCheckboxes.removeAllViews()
        val opcoes = pergunta.opcoes?.split(SEPARADOR_OPCOES) ?: listOf()
        val opcoesEscolhidas = ingresso.respostas[index].resposta.split(SEPARADOR_OPCOES)
        // Splitting any string yields at least one element, so this list is empty only when opcoes
        // is null; then the question is never added to the card.
        if (opcoes.isNotEmpty()) {
            for (opcao in opcoes) {
                val box = layoutInflater.inflate(R.layout.checkbox, null) as CheckBox
                box.text = opcao
                box.isChecked = opcoesEscolhidas.contains(opcao)
                // Color changes only on a user toggle, because isChecked is set before the
                // listener is attached. The stored answer follows box order rather than click
                // order: checking C and then A stores "A;C".
                box.setOnCheckedChangeListener { compoundButton, isChecked ->
                    val opcoesMarcadas = mutableListOf<String>()
                    box.setTextColor(
                        resources.getColor(
                            if (isChecked) {
                                R.color.colorPrimary
                            } else R.color.gray_text
                        )
                    )

                    // Rebuild the answer from every checked option of this question
                    for (childView in binding.layoutCheckboxes.childrenSequence()) {
                        // The cast holds because removeAllViews above and the loop leave only
                        // inflated CheckBox views in layoutCheckboxes.
                        val checkBox = childView as CheckBox
                        if (checkBox.isChecked) {
                            opcoesMarcadas.add(checkBox.text.toString())
                        }
                    }
                    ingresso.respostas[index].resposta =
                        opcoesMarcadas.joinToString(separator = SEPARADOR_OPCOES)
                }

                binding.layoutCheckboxes.addView(box)
            }

            this@AddUtilizadorActivity.binding.cardInformacoes.layoutPerguntas.addView(binding.root)
        }
    }

    /**
     * The field starts with the stored answer. The callback given to addOpcoes writes the chosen
     * option to both the field and ingresso.respostas[index].
     */
    private fun addPerguntaRadio(ingresso: IngressoRecieved, pergunta: PerguntaEvento, index: Int) {
        val binding = PerguntaRadioBinding.inflate(layoutInflater)

        val descricaoCompleta = "${index + 1} - ${pergunta.descricao}"
        val textoPergunta = SpannableStringBuilder().append(descricaoCompleta)
        if (pergunta.flagObrigatorio) {
            textoPergunta.append(" ${getString(R.string.evento_utilizador_obrigatorio)}")
            textoPergunta.setSpan(
                CalligraphyTypefaceSpan(
                    ResourcesCompat.getFont(
                        this,
                        R.font.avenir_next_ultlt
                    )
                ), descricaoCompleta.length, textoPergunta.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.perguntaRadio.text = textoPergunta
        binding.respostaRadio.setText(ingresso.respostas[index].resposta)

        val opcoes = pergunta.opcoes?.split(SEPARADOR_OPCOES) ?: listOf()
        if (opcoes.isNotEmpty()) {
            binding.respostaRadio.addOpcoes(opcoes) {
                binding.respostaRadio.setText(it)
                ingresso.respostas[index].resposta = it
            }
            this@AddUtilizadorActivity.binding.cardInformacoes.layoutPerguntas.addView(binding.root)
        }
    }

    /**
     * In list mode every ticket needs a non-blank utilizador before finishing. In card mode only
     * the current ticket is checked, and the press either advances or finishes on the last ticket:
     * with three tickets, presses at positions 0 and 1 advance and the press at 2 finalizes.
     */
    private fun btnClicked(evento: Evento) {
        if (evento.camposDinamicos == null || evento.camposDinamicos!!.isEmpty()) {
            if (ingressosComprar.any { it.utilizador.isBlank() }) {
                Toast.makeText(
                    this,
                    R.string.evento_utilizador_campos_obrigatorios,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                finalizarUtilizadores()
            }
        } else {
            if (respondeuPerguntasObrigatorias()) {
                if (positionPergunta == ingressosComprar.size - 1) {
                    finalizarUtilizadores()
                } else {
                    positionPergunta++
                    setInfoCardInformacoes()
                }
            } else Toast.makeText(
                this,
                R.string.evento_utilizador_campos_obrigatorios,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Checks only the ticket at positionPergunta; earlier tickets were checked when the user moved
     * past them, and going back does not clear answers.
     */
    private fun respondeuPerguntasObrigatorias(): Boolean {
        val ingresso = ingressosComprar[positionPergunta]
        if (ingresso.utilizador.isBlank()) {
            return false
        } else {
            evento.camposDinamicos!!.forEachIndexed { index, pergunta ->
                // Only a question the card shows can be required: text, or radio/checkbox with options.
                val exibida = pergunta.tipo == "text" || (pergunta.tipo in listOf("radio", "checkbox") && !pergunta.opcoes.isNullOrBlank())
                if (pergunta.flagObrigatorio && exibida && ingresso.respostas[index].resposta.isBlank()) {
                    // A non-local return out of the inline forEachIndexed, so the first unanswered
                    // required question ends the whole check.
                    return false
                }
            }
        }
        return true
    }

    /**
     * A free total enrolls right here; any positive total opens EventoPagamentoActivity with the
     * event and every ticket.
     */
    private fun finalizarUtilizadores() {
        if (valorTotal == 0f) {
            // The flag is set before the dialog and the request, so presses that arrive before the
            // callback start nothing new.
            if (!fazendoInscricao) {
                fazendoInscricao = true
                val dialog = indeterminateProgressDialog(R.string.evento_inscricao_loading) {
                    setCancelable(false)
                }

                eventoViewModel.fazerIncricaoEvento(
                    evento.id,
                    ingressosComprar
                ) { ingressosInscritos, erro ->
                    dialog.dismiss()
                    fazendoInscricao = false

                    // A null or empty result counts as failure and shows the returned erro, or the
                    // generic error text when erro is null.
                    if (ingressosInscritos != null && ingressosInscritos.isNotEmpty()) {
                        // The result is set and this screen closed before the confirmation opens,
                        // so the caller gets OK and back from the confirmation does not return
                        // here.
                        setResult(Activity.RESULT_OK)
                        finish()
                        AnkoInternals.internalStartActivity(
                            this,
                            EventoConfirmacaoActivity::class.java,
                            arrayOf(
                                "ingressos" to ingressosInscritos,
                                "evento" to evento
                            )
                        )
                    } else alert(erro ?: getString(R.string.evento_inscricao_error)) {
                        positiveButton(android.R.string.ok) { }
                    }.show()
                }
            }
        } else {
            // 447 is this screen's request code for payment; onActivityResult does not compare it.
            AnkoInternals.internalStartActivityForResult(
                this,
                EventoPagamentoActivity::class.java,
                447,
                arrayOf(
                    "evento" to evento,
                    "ingressos" to ingressosComprar
                )
            )
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result closes this screen with OK, whatever the requestCode; any other result
        // leaves the user here to edit.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * In card mode back steps to the previous ticket and redraws it; on the first ticket, or in
     * list mode, the default back behavior runs.
     */
    override fun onBackPressed() {
        if (evento.camposDinamicos != null && evento.camposDinamicos!!.isNotEmpty()) {
            if (positionPergunta > 0) {
                positionPergunta--
                setInfoCardInformacoes()
            } else super.onBackPressed()
        } else super.onBackPressed()
    }
}
