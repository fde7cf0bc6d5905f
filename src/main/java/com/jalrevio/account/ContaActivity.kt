/*
 * Shows and edits the signed-in member's account. onCreate draws the member from Prefs, starts the
 * address, child and document loads, and wires the buttons. Addresses and children are edited in
 * dialogs built by mostraFormulario. Each dialog's save lambda checks the form, calls the view
 * model's create or update method, and returns false to keep the dialog open. While an address
 * dialog is open, formEndereco points at it so the states LiveData can fill its estado field, and
 * closing the dialog clears it. Every answer from the server ends in avisaSalvo, and a successful
 * one reloads its list.
 */
package com.jalrevio.account

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrevio.account.databinding.ActivityContaBinding
import com.jalrevio.account.databinding.DialogEnderecoBinding
import com.jalrevio.account.databinding.DialogFilhoBinding
import com.jalrevio.commons.extension.getDate
import com.jalrevio.old.activities.conta.EnderecoAdapter
import com.jalrevio.old.activities.conta.EnderecoUsuario
import com.jalrevio.old.activities.conta.EnderecoUsuario.Companion.isValidAddress
import com.jalrevio.old.activities.conta.FilhoUsuario
import com.jalrevio.old.activities.conta.RecyclerAdapter
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.activities.conta.UsuarioViewModel.RequestDocumentosResponse
import com.jalrevio.old.common.addOpcoes
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.jalrevioFailureToast
import com.jalrevio.ui.jalrevioSuccessToast
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch

/**
 * The signed-in member's account: the member record and its profile update (telefone,
 * nascimento, cpf), the addresses and the children (each added or edited in a form), the
 * documents, and log out. Opened from the home screen when Prefs holds a session.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ContaActivity : Hilt_ContaActivity() {

    private lateinit var binding: ActivityContaBinding
    private val usuarioViewModel: UsuarioViewModel by viewModels()

    /** The address form on screen, which the states of its chosen country go to. */
    private var formEndereco: DialogEnderecoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.conta_titulo))
        binding.enderecos.layoutManager = LinearLayoutManager(this)
        binding.filhos.layoutManager = LinearLayoutManager(this)

        // Prefs is drawn at once so the screen is not empty, then drawn again once the getUsuario
        // job has finished; join only waits, so the screen shows whatever Prefs holds at that
        // point.
        mostraUsuario()
        lifecycleScope.launch {
            usuarioViewModel.getUsuario().join()
            mostraUsuario()
        }
        carregaEnderecos()
        carregaFilhos()
        // The collector runs only while the activity is started, and each response replaces the
        // whole documents text with one "tipo: numero" line per document.
        lifecycleScope.launchWhenStarted {
            usuarioViewModel.documentoTriggers.collect { response ->
                binding.documentos.text = when (response) {
                    is RequestDocumentosResponse.OnGetDocumentosUserSucess ->
                        response.documentos.joinToString("\n") { "${it.tipo}: ${it.numero}" }
                            .ifEmpty { getString(R.string.conta_sem_documentos) }
                    is RequestDocumentosResponse.OnRequestDocumentoError -> getString(R.string.conta_documentos_erro)
                }
            }
        }
        usuarioViewModel.getDocumentosUser()
        // States are ignored while no address form is open, and a state with a null sigla is not
        // offered.
        usuarioViewModel.states.observe(this) { states ->
            val estado = formEndereco?.estado ?: return@observe
            estado.addOpcoes(states.orEmpty().mapNotNull { it.sigla }) { estado.setText(it) }
        }

        binding.btnSalvarPerfil.setOnClickListener { salvaPerfil() }
        binding.btnAdicionarEndereco.setOnClickListener { editaEndereco(null) }
        binding.btnAdicionarFilho.setOnClickListener { editaFilho(null) }
        binding.btnSair.setOnClickListener {
            usuarioViewModel.logout()
            finish()
        }
    }

    private fun mostraUsuario() {
        val usuario = Prefs.usuario
        // A missing sobrenome gives just the nome with no trailing space, and no user at all gives
        // an empty name.
        binding.nome.text = listOfNotNull(usuario?.nome, usuario?.sobrenome).joinToString(" ")
        binding.email.text = Prefs.user?.email
        binding.telefone.setText(usuario?.telefone)
        // The server's dates arrive as midnight UTC, so the day is read in UTC.
        binding.nascimento.setText(usuario?.dataNascimento?.let {
            SimpleDateFormat(getString(R.string.data_format), Locale.getDefault())
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it)
        })
    }

    /** Sends the profile fields; an empty field is left unchanged. */
    private fun salvaPerfil() {
        // Every field goes through valor(), so a field holding only spaces is sent as null too.
        val nascimento = binding.nascimento.valor()
        // The birth date is parsed in data_format and sent as yyyy-MM-dd, so 10/03/2024 goes as
        // 2024-03-10; parsing and formatting use the same device zone, so the day does not shift.
        usuarioViewModel.updateUser(
            this,
            binding.telefone.valor(),
            // A date that does not parse goes as typed, and the server refuses it.
            nascimento?.let { dataDigitada(it)?.let(::dataIso) ?: it },
            binding.cpf.valor(),
            ::avisaSalvo
        )
    }

    /**
     * Each load installs a new adapter rather than updating the old one, and tapping a row opens
     * that address in the form.
     */
    private fun carregaEnderecos() = usuarioViewModel.getEnderecos { enderecos ->
        binding.enderecos.adapter = EnderecoAdapter(this, enderecos) { editaEndereco(it) }
    }

    private fun carregaFilhos() = usuarioViewModel.getFilhos { filhos ->
        binding.filhos.adapter = RecyclerAdapter(this, filhos) { editaFilho(it) }
    }

    /** The address form: a new address when endereco is null, otherwise that one's edit. */
    private fun editaEndereco(endereco: EnderecoUsuario?) {
        val form = DialogEnderecoBinding.inflate(layoutInflater)
        // Held so that the states observer in onCreate fills this form; opening a second form
        // would take its place.
        formEndereco = form
        // Starts as the edited address's country and is replaced by each country picked below; the
        // saved address takes whatever this holds when Save is pressed.
        var pais = endereco?.pais
        endereco?.let {
            form.logradouro.setText(it.logradouro)
            form.numero.setText(it.numero)
            form.complemento.setText(it.complemento)
            form.bairro.setText(it.bairro)
            form.cidade.setText(it.cidade)
            form.codigoPostal.setText(it.codigoPostal)
            form.pais.setText(it.pais?.nome)
            form.estado.setText(it.estado)
            form.categoria.setText(it.categoria)
        }
        // An edit loads the states of its country at once, so estado offers them before any
        // country is picked.
        pais?.slug?.let { usuarioViewModel.getStates(it) }
        usuarioViewModel.getPais { paises ->
            form.pais.addOpcoes(paises.mapNotNull { it.nome }) { nome ->
                pais = paises.first { it.nome == nome }
                form.pais.setText(nome)
                // The old state belongs to the previous country, so it is cleared before the new
                // country's states arrive.
                form.estado.setText("")
                pais?.slug?.let { usuarioViewModel.getStates(it) }
            }
        }
        // Closing the dialog in any way clears formEndereco, so states that arrive later are not
        // put into a form that is gone.
        mostraFormulario(
            if (endereco == null) R.string.conta_adicionar_endereco else R.string.conta_editar_endereco,
            form.root,
            { formEndereco = null }
        ) {
            val logradouro = form.logradouro.texto()
            val numero = form.numero.texto()
            val complemento = form.complemento.texto()
            val bairro = form.bairro.texto()
            val cidade = form.cidade.texto()
            val cep = form.codigoPostal.texto()
            val estado = form.estado.texto()
            val categoria = form.categoria.texto()
            val novo = EnderecoUsuario(
                endereco?.id, logradouro, numero, complemento, cidade, estado, bairro, cep, null, null, pais, categoria
            )
            // An invalid address returns false, so nothing is sent, the dialog stays open and
            // mostraFormulario shows the failure toast.
            if (!novo.isValidAddress()) return@mostraFormulario false
            // Runs when the server answers: it shows a toast either way and, on success, reloads
            // the list so the saved address appears.
            val salvo = { ok: Boolean -> avisaSalvo(ok); if (ok) carregaEnderecos() }
            val id = endereco?.id
            // No id means a new address; otherwise the same fields, in the same order, update the
            // address with that id.
            if (id == null) {
                usuarioViewModel.cadastrarEndereco(
                    logradouro, complemento, cidade, estado, pais?.id, cep, categoria, bairro, numero, salvo
                )
            } else {
                usuarioViewModel.atualizarEndereco(
                    id, logradouro, complemento, cidade, estado, pais?.id, cep, categoria, bairro, numero, salvo
                )
            }
            // The dialog closes as soon as the request is sent, and its result arrives later
            // through salvo.
            true
        }
    }

    /** The child form: a new child when filho is null, otherwise that one's edit. */
    private fun editaFilho(filho: FilhoUsuario?) {
        val form = DialogFilhoBinding.inflate(layoutInflater)
        filho?.let {
            form.nome.setText(it.nome)
            form.sobrenome.setText(it.sobrenome)
            form.sexo.setText(it.sexo)
            form.observacoes.setText(it.observacoes)
            // The stored date is in yyyy-MM-dd and is shown in data_format, so 2015-08-20 shows as
            // 20/08/2015; a date that does not parse leaves the field empty.
            form.nascimento.setText(getDate(it.dataNascimento, ISO)?.let { data ->
                SimpleDateFormat(getString(R.string.data_format), Locale.getDefault()).format(data)
            })
        }
        form.sexo.addOpcoes(listOf("M", "F")) { form.sexo.setText(it) }
        mostraFormulario(if (filho == null) R.string.conta_adicionar_filho else R.string.conta_editar_filho, form.root) {
            val nascimentoDigitado = form.nascimento.valor()
            val nascimento = nascimentoDigitado?.let { dataDigitada(it) }
            // A name is required. An empty date is allowed and is sent as null, but a typed date
            // that does not parse keeps the dialog open.
            if (form.nome.valor() == null || (nascimentoDigitado != null && nascimento == null)) {
                return@mostraFormulario false
            }
            val salvo = { ok: Boolean -> avisaSalvo(ok); if (ok) carregaFilhos() }
            // Trimmed texts in the order the view model's calls take them: nome, sobrenome, sexo,
            // observacoes. Empty fields go as "", not null.
            val campos = listOf(form.nome, form.sobrenome, form.sexo, form.observacoes).map { it.texto() }
            // A child without an id is created and one with an id is updated; either way, success
            // reloads the list.
            if (filho?.id == null) {
                usuarioViewModel.cadastrarCrianca(campos[0], campos[1], campos[2], campos[3], nascimento, salvo)
            } else {
                usuarioViewModel.alterarCrianca(filho.id, campos[0], campos[1], campos[2], campos[3], nascimento, salvo)
            }
            true
        }
    }

    /**
     * Shows a form in a dialog. Save runs salvar, and the dialog stays open while it returns
     * false (the form is incomplete).
     */
    private fun mostraFormulario(
        @StringRes titulo: Int,
        view: View,
        aoFechar: () -> Unit = {},
        salvar: () -> Boolean
    ) {
        // The positive button gets no listener here, because a builder listener would close the
        // dialog on every click; the real listener is set after show.
        val dialog = AlertDialog.Builder(this)
            .setTitle(titulo)
            .setView(view)
            .setPositiveButton(R.string.conta_salvar, null)
            .setNegativeButton(R.string.ui_cancelar, null)
            .setOnDismissListener { aoFechar() }
            .show()
        // getButton returns the button only once the dialog is shown, so this must follow show();
        // this listener replaces the default one, so only dismiss() closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            if (salvar()) dialog.dismiss() else jalrevioFailureToast(getString(R.string.conta_erro_salvar))
        }
    }

    private fun avisaSalvo(ok: Boolean) {
        if (ok) jalrevioSuccessToast(getString(R.string.conta_salvo))
        else jalrevioFailureToast(getString(R.string.conta_erro_salvar))
    }

    private fun dataDigitada(texto: String): Date? = getDate(texto, getString(R.string.data_format))

    /**
     * Locale.US keeps the digits ASCII whatever the device's language.
     */
    private fun dataIso(data: Date) = SimpleDateFormat(ISO, Locale.US).format(data)

    private fun EditText.texto() = text.toString().trim()

    /**
     * Null when nothing but spaces was typed.
     */
    private fun EditText.valor() = texto().ifEmpty { null }

    private companion object {
        /**
         * The yyyy-MM-dd form is used both to read a child's stored date and to send a typed one.
         */
        const val ISO = "yyyy-MM-dd"
    }
}
