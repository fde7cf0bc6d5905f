/*
 * Runs the sign-up form: it reads two optional intent extras, a LoginBundle and a
 * VerifyEmailBundle, and uses them to lock the email field and hide or require the password
 * fields. The confirm button validates the fields, builds a Usuario and passes it to
 * CadastroViewModel. The activity then reacts to the view model's triggers flow and loading
 * LiveData. The two bundles are the shared state: the validation rules, the arguments sent to the
 * view model and the success path all read them. onCreate wires everything in order, and
 * setUserData fills them before any click can happen.
 */
package com.jalrevio.welcome

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.jalrevio.old.activities.conta.LoginBundle
import com.jalrevio.old.activities.conta.VerifyEmailBundle
import com.jalrevio.old.activities.conta.cadastro.CadastroViewModel
import com.jalrevio.old.commom_prefs.Congregacao
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.common.getNumeroFormatado
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.components.LoginEditText
import com.jalrevio.ui.old.dialog.SuccessDialog
import com.jalrevio.welcome.databinding.ActivitySignUpBinding
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.indeterminateProgressDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Hilt generates the Hilt_SignUpActivity base class on top of AppCompatActivity, which lets
 * viewModels() obtain an injected CadastroViewModel.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class SignUpActivity : Hilt_SignUpActivity() {

    lateinit var binding: ActivitySignUpBinding
    private val viewModel: CadastroViewModel by viewModels()
    private var loadingDialog: AlertDialog? = null
    private var chosenCongregation: Congregacao? = null
    private var loginBundle: LoginBundle? = null
    private var verifyEmailBundle: VerifyEmailBundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before any of the set* helpers below, since each one reads
        // views through it.
        binding = ActivitySignUpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setToolBar()
        setPhoneLayout()
        setUserData()
        setClickable()
        setObserver()
    }

    private fun setToolBar() {
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setPhoneLayout() {
        val colorPrimary = ContextCompat.getColor(this, R.color.titleLoginComponent)
        // getDimension returns pixels, and dividing by scaledDensity converts them back to
        // scaled-pixel units. For example, 32px at a scaledDensity of 2.0 gives 16.
        val size = resources.getDimension(R.dimen.text_size) / resources.displayMetrics.scaledDensity
        binding.telefone.updateTextSize(size)
        binding.telefone.updateTextColor(colorPrimary)
        binding.telefone.updateBackground()
        // The default country comes from stored church info and may be null when none is saved.
        binding.telefone.setEmptyDefault(Prefs.infoIgreja?.pais)
    }

    private fun setUserData() {
        // On API 33+ the typed overload is used. Older releases use the untyped call with a safe
        // cast, so a missing or wrongly typed extra yields null instead of throwing.
        loginBundle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(LOGIN_BUNDLE, LoginBundle::class.java)
        } else {
            intent.getSerializableExtra(LOGIN_BUNDLE) as? LoginBundle
        }
        verifyEmailBundle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(VERIFY_EMAIL_BUNDLE, VerifyEmailBundle::class.java)
        } else {
            intent.getSerializableExtra(VERIFY_EMAIL_BUNDLE) as? VerifyEmailBundle
        }
        // For an already logged-in account, the email is shown read-only and no password is
        // collected.
        loginBundle?.let {
            binding.email.fieldValue = it.user.email
            binding.email.binding.ed.isFocusable = false
            binding.email.binding.edLayout.background =
                ContextCompat.getDrawable(binding.root.context, R.drawable.bg_rounded_disable_ed)
            binding.senha.visibility = View.GONE
            binding.confirmarSenha.visibility = View.GONE
            binding.passwordConfigLayout.visibility = View.GONE
        }
        verifyEmailBundle?.let {
            binding.email.fieldValue = it.email
            binding.email.binding.ed.isFocusable = false
            binding.email.binding.edLayout.background =
                ContextCompat.getDrawable(binding.root.context, R.drawable.bg_rounded_disable_ed)
            // An existing user who reached here through email verification also skips the password
            // fields, while a new user must set one.
            if (!it.isNewUser) {
                binding.senha.visibility = View.GONE
                binding.confirmarSenha.visibility = View.GONE
                binding.passwordConfigLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Stops at the first blank field. isBlank already covers the empty case, and an empty list
     * counts as filled.
     */
    private fun areMandatoryFill(mandatoryFields: List<LoginEditText>): Boolean {
        mandatoryFields.forEach {
            if (it.fieldValue.isEmpty() || it.fieldValue.isBlank())
                return false
        }

        return true
    }

    private fun setClickable() {
        binding.btnConfirm.setOnClickListener {

            // Password fields are only required when they are shown (see setUserData)
            val isVisitor = loginBundle == null && verifyEmailBundle?.isNewUser != false
            val mandatoryFields: MutableList<LoginEditText> =
                mutableListOf(binding.sobrenome, binding.nome)

            // isVisitor is true when neither bundle was passed (null != false) or when the verify
            // bundle marks a new user. With a login bundle, or a verify bundle for an existing
            // user, only the two name fields are checked.
            if (isVisitor) {
                mandatoryFields.add(binding.senha)
                mandatoryFields.add(binding.confirmarSenha)
            }

            // Clears errors left from an earlier attempt, so only the fields that fail this time
            // are flagged.
            dismissErrorMsg(mandatoryFields)

            if (!areMandatoryFill(mandatoryFields)) {
                mandatoryFields.forEach {
                    if (it.fieldValue.isEmpty() || it.fieldValue.isBlank()) {
                        it.needFixing = true
                        it.fieldError = getString(R.string.mandatory_field)
                    }
                }

                return@setOnClickListener
            }

            if (isVisitor) {
                if (!isValidPassword(binding.senha.fieldValue)) {
                    binding.senha.needFixing = true
                    binding.senha.fieldError = getString(R.string.invalid_password)
                    return@setOnClickListener
                }
            }

            // Unlike the strength check, this comparison runs whatever isVisitor is.
            if (binding.senha.fieldValue != binding.confirmarSenha.fieldValue) {
                binding.confirmarSenha.needFixing = true
                binding.confirmarSenha.fieldError = getString(R.string.equals_passwords)
                return@setOnClickListener
            }

            // The birth date is optional. An empty or unparsable field, or an impossible day that
            // strict parsing rejects instead of rolling it into the next month, leaves it null
            // without blocking sign-up.
            var dataNascimento: Date? = null

            try {
                val dateFormat =
                    SimpleDateFormat(getString(R.string.data_format_dia_mes_ano), Locale.getDefault())
                dateFormat.isLenient = false

                dataNascimento = dateFormat.parse(binding.nascimento.fieldValue)
            }

            catch (e: Exception) {
            }

            // A missing phone number is sent as an empty string, and every account made here gets
            // the fixed "Visitante" permission level.
            val usuario = Usuario(
                nome = binding.nome.fieldValue,
                sobrenome = binding.sobrenome.fieldValue,
                email = binding.email.fieldValue,
                telefone =
                binding.telefone.phoneNumber?.getNumeroFormatado()
                    ?: "",
                nivelPermissao = "Visitante",
                izzyned = true,
                dataNascimento = dataNascimento,
                senha = binding.senha.fieldValue,
                congregacao = chosenCongregation
            )

            // The third argument is true exactly when the person already has an account, either
            // through the login bundle or a verify bundle for an existing user.
            viewModel.cadastrarUsuario(
                usuario,
                loginBundle,
                loginBundle != null || verifyEmailBundle?.isNewUser == false
            )
        }
    }

    private fun setObserver() {
        // launchWhenStarted suspends collection while the activity is below STARTED, so views are
        // not touched when it is not visible.
        lifecycleScope.launchWhenStarted {
            viewModel.triggers.collect {
                when (it) {
                    is CadastroViewModel.CadastroVMResponse.OnCadastroSucesso -> {
                        val newUsuarioFor360User = it.usuario
                        handleSuccessSignUp(newUsuarioFor360User)
                    }
                    is CadastroViewModel.CadastroVMResponse.OnCadastroErro -> {
                        // An empty error text from the view model is replaced by the generic
                        // sign-up error message.
                        val msg = if (it.msgError.isEmpty()) getString(R.string.cadastro_erro) else it.msgError
                        binding.errorComponent.setErrorText(msg)
                        binding.errorComponent.fadeIn()
                    }
                    else -> {
                        binding.errorComponent.setErrorText(getString(R.string.cadastro_erro))
                        binding.errorComponent.fadeIn()
                    }
                }
            }
        }

        // The LiveData observer is bound to this activity's lifecycle, so it stops on destroy.
        viewModel.loading.observe(this) {
            loadingDialogObserver(it)
        }
    }

    private fun dismissErrorMsg(mandatoryFields: List<LoginEditText>) {
        mandatoryFields.forEach {
            it.needFixing = false
            it.fieldError = ""
        }
    }

    /**
     * Requires at least one digit, one lowercase letter, one uppercase letter, one of the listed
     * symbols, and a length of 8 or more. For example, "Abcdef1!" passes, while "abcdef1!" fails
     * because it has no uppercase letter.
     */
    private fun isValidPassword(password: String): Boolean {
        val regex =
            ("^(?=.*[0-9])"
                    + "(?=.*[a-z])(?=.*[A-Z])"
                    + "(?=.*[@#\$%^&+=!*/()])"
                    + ".{8,}$")
        val p = Pattern.compile(regex)
        return p.matcher(password).matches()
    }

    /**
     * A returned user means a logged-in account was completed: its tokens are stored and RESULT_OK
     * is reported to the caller. With no user, an existing verified account simply closes, and any
     * other case shows the confirmation dialog.
     */
    private fun handleSuccessSignUp(newUsuarioFor360User: Usuario?) {
        newUsuarioFor360User?.let {
            saveTokenUser360(it)
            setResult(RESULT_OK)
            finish()
        } ?: run {
            if (verifyEmailBundle != null && verifyEmailBundle?.isNewUser == false) {
                finish()
            } else {
                showSuccessSignUpDialog()
            }
        }
    }

    /**
     * Nothing is stored without a login bundle, because the tokens and account come from it.
     */
    private fun saveTokenUser360(user: Usuario) {
        if (loginBundle != null) {
            Prefs.token = loginBundle!!.loginResponse.token
            Prefs.refreshToken = loginBundle!!.loginResponse.refreshToken
            Prefs.user = loginBundle!!.user
            Prefs.usuario = user
        }
    }

    /**
     * The activity closes only when the user acknowledges the dialog.
     */
    private fun showSuccessSignUpDialog() {
        SuccessDialog(this).show(getString(R.string.successfully_registration),
            getString(R.string.access_email), getString(R.string.entendi_common)
        ) {
            finish()
        }
    }

    /**
     * The dialog is dismissed before super.onDestroy so its window does not outlive the activity.
     */
    override fun onDestroy() {
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    private fun loadingDialogObserver(loading: Boolean) {
        if (loading) {
            // Not cancelable, so the user cannot dismiss it while the request runs. Only the
            // latest dialog is kept for dismissal, so an earlier one goes first.
            loadingDialog?.dismiss()
            loadingDialog = indeterminateProgressDialog(R.string.aguarde) {
                setCancelable(false)
            }
        } else {
            loadingDialog?.dismiss()
        }
    }

    companion object {
        /**
         * Keys under which callers put the optional bundles read in setUserData.
         */
        const val LOGIN_BUNDLE: String = "LOGIN_BUNDLE"
        const val VERIFY_EMAIL_BUNDLE = "VERIFY_EMAIL_BUNDLE"
    }
}
