/*
 * Lets the user enter an email, checks it locally against Android's email pattern, and asks the
 * view model to look it up only when it matches. Results come back as VerifyEmailResponse events
 * on viewModel.triggers, and each kind maps to one UI reaction: a dialog, an inline field error,
 * the error component, or a move to SignUpActivity. A separate loading LiveData shows or dismisses
 * a non-cancelable progress dialog. As the user types, the field also gets a check icon while its
 * text is valid.
 */
package com.jalrevio.welcome

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jalrevio.commons.extension.hideKeyboard
import com.jalrevio.commons.utils.FilesUtil
import com.jalrevio.old.activities.conta.VerifyEmailBundle
import com.jalrevio.old.utils.Prefs
import com.jalrevio.ui.old.dialog.VerifyAccountDialog
import com.jalrevio.welcome.VerifyEmailViewModel.VerifyEmailResponse
import com.jalrevio.welcome.databinding.ActivityVerifyEmailBinding
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.indeterminateProgressDialog

@AndroidEntryPoint(AppCompatActivity::class)
class VerifyEmailActivity : Hilt_VerifyEmailActivity(), AnkoLogger {

    /**
     * The viewModels() delegate scopes the view model to this activity, so it survives
     * configuration changes.
     */
    private val viewModel: VerifyEmailViewModel by viewModels()
    private lateinit var binding: ActivityVerifyEmailBinding
    /**
     * Stays null until the first true loading value and keeps the dialog that a later false value
     * dismisses.
     */
    private var loadingDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before the helper calls below, because each of them reads
        // the lateinit binding.
        binding = ActivityVerifyEmailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.email.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) { updateEmailCheckIcon() }
        })
        setClickable()
        setLoginLogoSrc()
        setViewModelEventsHandler()
        viewModel.loading.observe(this) { loadingDialogObserver(it) }
    }

    private fun setClickable() {
        binding.buttonContinue.setOnClickListener {
            // Clears the border and message left by any earlier error before the new check runs.
            dismissErrorMsg()
            if (!Patterns.EMAIL_ADDRESS.matcher(binding.email.text.toString()).matches()) {
                binding.emailLayout.background = ContextCompat.getDrawable(this, com.jalrevio.ui.R.drawable.red_border_rounded_shape_bg)
                binding.errorEmailMsg.text = getString(R.string.insert_valid_email)
            }
            else viewModel.getUsuarioByEmail(email = binding.email.text.toString())
        }

        binding.btnLogin.setOnClickListener {
            finish()
        }
    }

    private fun dismissErrorMsg() {
        binding.emailLayout.background = ContextCompat.getDrawable(this, com.jalrevio.ui.R.drawable.gray_border_rounded_shape_bg_color)
        binding.errorEmailMsg.text = ""
    }

    private fun setViewModelEventsHandler() {
        // Collection pauses while the activity is below STARTED, so these UI calls only run while
        // the screen is started.
        lifecycleScope.launchWhenStarted {
            viewModel.triggers.collect {
                when (it) {
                    is VerifyEmailResponse.HasJalreVioAccount -> showAlreadyHasActiveUser()
                    is VerifyEmailResponse.JalreVioAccountMissing -> {
                        hideKeyboard()
                        // This is the only caller that passes isNewUser as true; the default is
                        // false.
                        goToCadastroActivity(
                            email = it.email,
                            isNewUser = true
                        )
                    }
                    is VerifyEmailResponse.HasAccountInChurch -> displayHasAccountError()
                    is VerifyEmailResponse.JalrevioAccountNotActive -> inflateNotActiveAccountDialog()
                    is VerifyEmailResponse.OnErro -> displayErrorMsg(msg = it.msgError)
                }
            }
        }
    }

    internal fun showAlreadyHasActiveUser() {
        hideKeyboard()
        VerifyAccountDialog(
            context = this,
            viewGroup = window.decorView as ViewGroup
        ).show(tipo = "VERIFY_ACCOUNT_DIALOG", callback = { finish() })
    }

    internal fun displayErrorMsg(msg: String?) {
        // A null or empty server message falls back to the generic request error text.
        binding.errorComponent.setErrorTextLink(
            if (msg.isNullOrEmpty()) getString(R.string.generic_request_error_msg) else msg
        )
        binding.errorComponent.fadeIn()
    }

    internal fun inflateNotActiveAccountDialog() {
        VerifyAccountDialog(
            context = this,
            viewGroup = window.decorView as ViewGroup
        ).show(tipo = "ACTIVATE_ACCOUNT_DIALOG", callback = {})
    }

    internal fun displayHasAccountError() {
        // Uses the same red border as an invalid format, but with the has-account message.
        binding.emailLayout.background = ContextCompat.getDrawable(this@VerifyEmailActivity, com.jalrevio.ui.R.drawable.red_border_rounded_shape_bg)
        binding.errorEmailMsg.text = getString(R.string.has_account_error)
    }

    internal fun goToCadastroActivity(email: String, isNewUser: Boolean = false) {
        val intend = Intent(this, SignUpActivity::class.java)
        intend.putExtra("VERIFY_EMAIL_BUNDLE", VerifyEmailBundle(email = email, isNewUser = isNewUser))
        // The activity finishes before SignUpActivity starts, so pressing back from sign-up does
        // not return here.
        finish()
        startActivity(intend)
    }

    private fun loadingDialogObserver(loading: Boolean) {
        when(loading) {
            // Each true value creates a new dialog and overwrites the reference, and false
            // dismisses only the one currently held.
            true ->  loadingDialog = indeterminateProgressDialog(R.string.aguarde) { setCancelable(false) }
            else -> loadingDialog?.dismiss()
        }
    }

    // Shows a check icon at the end of the field while the typed email is valid
    private fun updateEmailCheckIcon() {
        val isValid = Patterns.EMAIL_ADDRESS.matcher(binding.email.text.toString()).matches()
        if (isValid) {
            binding.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_validacao, 0)
        } else {
            binding.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }


    private fun setLoginLogoSrc() {
        // The path is "assets/" followed by Prefs.idIgrejaSelecionada. If the file does not exist,
        // the logo keeps whatever the layout gave it.
        val fileIcone = FilesUtil().retriveFileFromDirectory(this, "assets/" + Prefs.idIgrejaSelecionada, "iconLogoMarcaMenu.png")
        if (fileIcone.exists()) {
            Glide.with(this)
                .load(Uri.fromFile(fileIcone))
                .into(binding.logo)
        }
    }
}
