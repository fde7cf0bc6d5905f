/*
 * Drives UsuarioViewModel's login from the email and password fields and reacts to its results. A
 * progress dialog follows the loading flag. Each login event either finishes the screen with
 * RESULT_OK, opens SignUpActivity for a result carrying this login's data, or shows an error. A
 * RESULT_OK from the sign-up, caught in onActivityResult, finishes the screen the same way.
 */
package com.jalrevio.welcome

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalrevio.old.activities.conta.LoginBundle
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.activities.conta.UsuarioViewModel.RequestLoginResponse
import com.jalrevio.welcome.databinding.ActivityLoginBinding
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * Login with email and password. Returns RESULT_OK once logged in, directly or after the sign-up
 * of an account that has no member record in this church yet.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LoginActivity : Hilt_LoginActivity() {

    private val viewModel: UsuarioViewModel by viewModels()
    private lateinit var binding: ActivityLoginBinding
    private var loadingDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnEntrar.setOnClickListener {
            // Hidden on every attempt, so a new error fades in again instead of the previous one
            // staying on screen.
            binding.errorComponent.visibility = View.GONE
            // The email is trimmed; the password is sent exactly as typed.
            viewModel.login(binding.email.fieldValue.trim(), binding.senha.fieldValue)
        }
        binding.btnCriarConta.setOnClickListener {
            startActivity(Intent(this, VerifyEmailActivity::class.java))
        }
        // The user can't cancel the dialog; it goes away only when loading turns false.
        viewModel.loading.observe(this) { loading ->
            if (loading) loadingDialog = indeterminateProgressDialog(R.string.aguarde) { setCancelable(false) }
            else loadingDialog?.dismiss()
        }
        // Collection runs only while the screen is at least started and is paused otherwise.
        lifecycleScope.launchWhenStarted {
            viewModel.loginTriggers.collect {
                when (it) {
                    is RequestLoginResponse.OnLoginSucess -> {
                        setResult(RESULT_OK)
                        finish()
                    }
                    is RequestLoginResponse.OnNoUsuarioFound -> {
                        // Hands SignUpActivity the account and the login answer of this login.
                        val intent = Intent(this@LoginActivity, SignUpActivity::class.java)
                            .putExtra(SignUpActivity.LOGIN_BUNDLE, LoginBundle(it.usuario360, it.loginResponse))
                        @Suppress("DEPRECATION")
                        startActivityForResult(intent, SIGN_UP_REQUEST_CODE)
                    }
                    is RequestLoginResponse.OnRequestLoginErrorWithLink -> showError(it.msg, link = true)
                    is RequestLoginResponse.OnRequestLoginError -> showError(it.msg, link = false)
                }
            }
        }
    }

    private fun showError(msg: String?, link: Boolean) {
        // A null or empty message falls back to the generic request error.
        val text = if (msg.isNullOrEmpty()) getString(R.string.generic_request_error_msg) else msg
        // link picks the error text variant that shows a link.
        if (link) binding.errorComponent.setErrorTextLink(text) else binding.errorComponent.setErrorText(text)
        binding.errorComponent.fadeIn()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Sign-up of the member record logs the account in, so the login is done.
        if (requestCode == SIGN_UP_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    private companion object {
        /**
         * Matched in onActivityResult; any other request code, or a cancelled sign-up, leaves this
         * screen open.
         */
        const val SIGN_UP_REQUEST_CODE = 975
    }
}
