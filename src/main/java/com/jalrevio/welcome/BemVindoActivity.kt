/*
 * Shows the welcome screen where the user must tick a consent checkbox before leaving it, either
 * without login or through the login screen. onCreate sets the logo, the welcome text with the
 * church name and a consent sentence with two tappable links, then wires both buttons and the
 * checkbox. Both buttons write Prefs.aceitouTermos from the checkbox state and do nothing else
 * while it is unticked. A successful return from LoginActivity, matched by request code 974 in
 * onActivityResult, ends this screen with RESULT_OK, the same result the no-login button gives.
 */
package com.jalrevio.welcome

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.jalrevio.commons.utils.FilesUtil
import com.jalrevio.old.utils.Prefs
import com.jalrevio.welcome.databinding.ActivityBemVindoBinding
import org.jetbrains.anko.browse
import org.jetbrains.anko.internals.AnkoInternals

class BemVindoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBemVindoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBemVindoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setLogo()

        val texto = configuraTexto()

        binding.textTermosPoliticas.text = texto
        // LinkMovementMethod is what makes the ClickableSpans inside the text respond to taps;
        // without it the links only render.
        binding.textTermosPoliticas.movementMethod = LinkMovementMethod.getInstance()

        // Falls back to the app name when no church info or church name is stored in Prefs.
        binding.textBemVindo.text = getString(
            R.string.string_bem_vindo,
            if (Prefs.infoIgreja?.nome != null) Prefs.infoIgreja?.nome else getString(R.string.app_name)
        )

        binding.continuarSemLogin.setOnClickListener {

            val check = binding.checkBox.isChecked
            if (check) {
                Prefs.aceitouTermos = true
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Prefs.aceitouTermos = false
            }

        }

        binding.botaoLogin.setOnClickListener {

            val check = binding.checkBox.isChecked
            if (check) {
                Prefs.aceitouTermos = true
                // Request code 974 must match the check in onActivityResult, or a finished login
                // would not close this screen.
                AnkoInternals.internalStartActivityForResult(this, LoginActivity::class.java, 974, emptyArray())
            } else {
                Prefs.aceitouTermos = false
            }

        }

        // Only restyles the buttons; whether they act is decided at click time by reading
        // isChecked, not by enabling or disabling them.
        binding.checkBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            val cor = if (isChecked) R.color.colorPrimary else R.color.disableColor
            val corTexto = if (isChecked) R.color.colorPrimary else R.color.textLowGray
            val corTextoDois = if (isChecked) R.color.white else R.color.textLowGray

            changeButtonStrokes(binding.continuarSemLogin, cor, corTexto)
            changeButtonBackground(binding.botaoLogin, cor, corTextoDois)
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == 974) {
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    /**
     * Requires the button background to be a GradientDrawable, since the cast throws otherwise;
     * the stroke is set 1 pixel wide.
     */
    private fun changeButtonStrokes(button: Button, strokeColorResId: Int, textColorResId: Int) {
        val gradientDrawable = button.background as GradientDrawable
        val strokeColor = ContextCompat.getColor(button.context, strokeColorResId)
        val textColor = ContextCompat.getColor(button.context, textColorResId)

        gradientDrawable.setStroke(1, strokeColor)
        button.setTextColor(textColor)
    }

    /**
     * Tints the background instead of editing the drawable, so the fill color follows the checkbox
     * state.
     */
    private fun changeButtonBackground(button: Button, backgroundColorResId: Int, textColorResId: Int) {
        val textColor = ContextCompat.getColor(button.context, textColorResId)

        button.backgroundTintList = ContextCompat.getColorStateList(button.context, backgroundColorResId)
        button.setTextColor(textColor)
    }

    /**
     * Looks for the logo under assets/ plus the selected church id; when the file is missing the
     * layout's own image stays.
     */
    private fun setLogo() {
        val logo = FilesUtil().retriveFileFromDirectory(
            this,
            "assets/${Prefs.idIgrejaSelecionada}",
            "iconLogoMarcaMenu.png"
        )

        val isExistFile = logo.exists()

        if (isExistFile) {
            Glide.with(this).load(Uri.fromFile(logo)).into(binding.logo)
        }
    }

    private fun configuraTexto(): SpannableStringBuilder {

        val texto = getString(R.string.estou_ciente_e_concordo_com_a_pol_tica_de_privacidade_e_termos_de_servi_os)
        val arrayPartesDoTexto = texto.split("|")

        val indiceIncioPolitica = arrayPartesDoTexto[0].length
        val indiceFinalPolitica = indiceIncioPolitica + arrayPartesDoTexto[1].length
        val indiceIncioTermos = indiceFinalPolitica + arrayPartesDoTexto[2].length
        val indiceFinalTermos = indiceIncioTermos + arrayPartesDoTexto[3].length

        return configuraSpannable(arrayPartesDoTexto, indiceIncioPolitica, indiceFinalPolitica, indiceIncioTermos, indiceFinalTermos)
    }

    private fun configuraSpannable(
        arrayPartesDoTexto: List<String>,
        indiceIncioPolitica: Int,
        indiceFinalPolitica: Int,
        indiceIncioTermos: Int,
        indiceFinalTermos: Int
    ): SpannableStringBuilder {
        val corIgreja = ContextCompat.getColor(this, R.color.colorPrimary)

        val spannableStringBuilder = SpannableStringBuilder()

        // Appending the parts in order rebuilds the sentence without the "|" characters, matching
        // the offsets computed in configuraTexto.
        for (text in arrayPartesDoTexto) {
            spannableStringBuilder.append(text)
        }

        val politicaClickableSpan = politicaClickListener(corIgreja)
        val termosClickableSpan = termosClickListener(corIgreja)

        spannableStringBuilder.setSpan(
            politicaClickableSpan,
            indiceIncioPolitica,
            indiceFinalPolitica,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableStringBuilder.setSpan(
            termosClickableSpan,
            indiceIncioTermos,
            indiceFinalTermos,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableStringBuilder
    }


    /**
     * Colors and underlines the span with the primary color and opens the terms URL via Anko's
     * browse with newTask false.
     */
    private fun termosClickListener(corIgreja: Int): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = getString(R.string.conta_configuracoes_url_termos_servico)
                browse(url, false)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = corIgreja
                ds.isUnderlineText = true
            }
        }
    }

    private fun politicaClickListener(corIgreja: Int): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = getString(R.string.conta_configuracoes_url_termos_privacidade)
                browse(url, false)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = corIgreja
                ds.isUnderlineText = true
            }
        }
    }

}
