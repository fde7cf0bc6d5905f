/*
 * Fills the form from Prefs.usuario when there is one. On save it checks the birth date, converts
 * it from the display format to yyyy-MM-dd, and sends the phone, date and CPF to updateUser. The
 * toast and finish happen in its callback, so after a failed save the screen stays open for
 * another try.
 */
package com.jalrevio.welcome

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import com.jalrevio.welcome.databinding.ActivityCadastroBinding
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The signed-in member's own registration: phone, birth date and CPF of the member record, saved
 * through UsuarioViewModel.updateUser, which keeps the updated record in Prefs.usuario.
 */
class CadastroActivity : BaseActivity() {

    private val viewModel: UsuarioViewModel by viewModels()
    private lateinit var binding: ActivityCadastroBinding

    /**
     * A new non-lenient formatter on every call; parsing rejects an impossible day instead of
     * rolling it into the next month.
     */
    private fun shownDate() = SimpleDateFormat(getString(R.string.data_format), Locale.getDefault()).apply { isLenient = false }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCadastroBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.meu_cadastro_titulo))
        Prefs.usuario?.let { usuario ->
            binding.tvNome.text = listOfNotNull(usuario.nome, usuario.sobrenome).joinToString(" ")
            binding.etTelefone.setText(usuario.telefone)
            binding.etNascimento.setText(usuario.dataNascimento?.let(shownDate()::format))
        }
        binding.btnSalvar.setOnClickListener { save() }
    }

    private fun save() {
        val nascimento = binding.etNascimento.text.toString().trim()
        val date = runCatching { shownDate().parse(nascimento) }.getOrNull()
        // An empty field is allowed and sends null. Only non-empty text that fails to parse blocks
        // the save.
        if (nascimento.isNotEmpty() && date == null) {
            binding.etNascimento.error = getString(R.string.error_date_invalid)
            return
        }
        viewModel.updateUser(
            this,
            binding.etTelefone.text.toString().trim().ifEmpty { null },
            date?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) },
            binding.etCpf.text.toString().trim().ifEmpty { null }
        ) { saved ->
            Toast.makeText(this, if (saved) R.string.meu_cadastro_salvo else R.string.meu_cadastro_erro, Toast.LENGTH_LONG).show()
            if (saved) finish()
        }
    }
}
