/*
 * Shows one cell meeting fetched by id. onCreate sets up the view binding and toolbar, then
 * getReuniaoExtra reads idCelula and idReuniao from the intent and asks the view model for the
 * meeting, keeping a progress dialog open until the callback arrives. Missing extras or a null
 * result show an error toast and close the screen. Otherwise initInfo fills the date, the time
 * range, the estudo title, tags, HTML text and attachments, or the free-theme text when estudo is
 * null. binding must be inflated before any of these run.
 */
package com.jalrevio.cells

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.cells.databinding.ActivityReuniaoBinding
import com.jalrevio.cells.databinding.ItemTagCelulaBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.activities.celula.reuniao.EstudoArquivoAdapter
import com.jalrevio.old.commom_prefs.CategoriaTag
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.common.getTermoCelula
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.PdfViewerActivity
import com.jalrevio.old.utils.Prefs
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class ReuniaoActivity : BaseActivity() {

    /**
     * The viewModels() delegate creates the view model on first access and scopes it to this
     * activity.
     */
    val celulasViewModel: CelulaViewModel by viewModels()
    private lateinit var binding: ActivityReuniaoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReuniaoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initDarkToolbar(binding.toolbar, getString(R.string.celula_reuniao_titulo))

        getReuniaoExtra()
    }

    private fun getReuniaoExtra() {
        // Both ids must be present. If either is missing, no request is made and the screen closes
        // with the error toast.
        if (intent.hasExtra("idReuniao") && intent.hasExtra("idCelula")) {
            val dialog = indeterminateProgressDialog(
                getString(
                    R.string.celula_detalhe_loading,
                    getTermoCelula(this)
                )
            )

            celulasViewModel.getDetalhesReuniao(
                intent.getIntExtra("idCelula", 0),
                intent.getIntExtra("idReuniao", 0), Prefs.idIgrejaSelecionada, Prefs.token
            ) { reuniao ->
                dialog.dismiss()
                // The dialog is dismissed before branching, so it closes whether the load succeeds
                // or fails. A null reuniao counts as a failed load.
                if (reuniao != null)
                    initInfo(reuniao)
                else {
                    Toast.makeText(
                        this,
                        getString(R.string.celula_reuniao_erro, getTermoCelula(this)),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        } else {
            Toast.makeText(
                this,
                getString(R.string.celula_reuniao_erro, getTermoCelula(this)),
                Toast.LENGTH_SHORT
            )
                .show()
            finish()
        }
    }

    private fun initInfo(reuniao: ReuniaoCelula) {
        reuniao.data?.apply {
            binding.data.visibility = View.VISIBLE
            val df = SimpleDateFormat("dd/MM/yyyy")
            // The date is formatted in UTC, so the device time zone does not shift the calendar
            // day. Splitting on "/" yields day, month and year in that order for the string
            // resource.
            df.timeZone = TimeZone.getTimeZone("UTC")
            val dateModified = df.format(this).split("/")
            binding.data.text =
                getString(R.string.data_dia_mes_ano, dateModified[0], dateModified[1], dateModified[2])
        } ?: run {
            binding.data.visibility = View.GONE
        }

        // horario stays empty when horarioInicio is null, so the view shows blank text rather than
        // being hidden. An end time is appended only after a start time exists.
        var horario = ""
        reuniao.horarioInicio?.apply {
            val df = SimpleDateFormat(getString(R.string.hora_format))
            df.timeZone = TimeZone.getTimeZone("UTC")
            horario = df.format(reuniao.horarioInicio)

            reuniao.horarioTermino?.apply {
                // This produces "start separator end", with both times using the hora_format
                // pattern.
                horario += " ${getString(R.string.evento_sep_time_range)} ${df.format(this)}"
            }
        }

        binding.horario.text = horario

        reuniao.estudo?.run {
            binding.titulo.text = descricao

            // A null or empty categorias list hides the tag row, so an empty container is never
            // shown.
            categorias?.takeIf { it.isNotEmpty() }?.apply {
                addTags(this)
            } ?: run {
                binding.layoutTags.visibility = View.GONE
            }

            // A null conteudo renders as empty text. LinkMovementMethod makes links in the HTML
            // tappable.
            binding.descricao.text = HtmlCompat.fromHtml(conteudo ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.descricao.movementMethod = LinkMovementMethod.getInstance()

            arquivos?.takeIf { it.isNotEmpty() }?.apply {
                // Attachments appear in a horizontal list. Tapping one opens PdfViewerActivity
                // with that item's url.
                binding.recyclerAnexos.layoutManager = LinearLayoutManager(this@ReuniaoActivity, RecyclerView.HORIZONTAL, false)
                binding.recyclerAnexos.adapter = EstudoArquivoAdapter(this@ReuniaoActivity, this) {
                    startActivity<PdfViewerActivity>("url" to it.url)
                }
            } ?: run {
                binding.recyclerAnexos.visibility = View.GONE
            }
        } ?: run {
            // Reunião com tema livre
            binding.titulo.text = getString(R.string.celula_reuniao_tema)
            binding.recyclerAnexos.visibility = View.GONE

            binding.descricao.text = HtmlCompat.fromHtml(reuniao.descricaoTemaLivre ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.descricao.movementMethod = LinkMovementMethod.getInstance()

            binding.layoutTags.visibility = View.GONE
        }

    }

    private fun addTags(tags: List<CategoriaTag>) {
        // One tag view is inflated for each entry and appended to layoutTags, so the tags keep the
        // list's order.
        tags.forEach { tag ->
            val tagBinding = ItemTagCelulaBinding.inflate(layoutInflater)
            tagBinding.textTag.apply {
                // Drawable alpha ranges from 0 to 255, so only the background is made faint and
                // the tag text stays opaque.
                background.alpha = 39
                text = tag.nome
            }
            binding.layoutTags.addView(tagBinding.root)
        }
    }
}
