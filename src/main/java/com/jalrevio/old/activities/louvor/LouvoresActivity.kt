/*
 * Shows LouvorViewModel's louvores through a list adapter and feeds it from three inputs: the
 * search text, the order radio group and the theme filter dialog. The songs load once, on first
 * creation. After that, each search and each filter runs in lifecycleScope with the current order
 * read from the radio group.
 */
package com.jalrevio.old.activities.louvor

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.R
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.databinding.ActivityLouvoresBinding
import com.jalrevio.old.utils.PdfViewerActivity
import com.jalrevio.old.utils.Prefs
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * The church's songs: a text search on title, author or code, the order, and the theme filter.
 * A song opens its lyrics, sheet music or chords, with a choice when it has more than one.
 */
class LouvoresActivity : BaseActivity(), LouvorAdapter.LouvorOnClickListener {
    private lateinit var binding: ActivityLouvoresBinding
    private val louvorViewModel: LouvorViewModel by viewModels()
    private val adapter by lazy { LouvorAdapter(this, this) }

    /**
     * Having no button checked gives TITULO, the same as ordemTitulo.
     */
    private val ordem: OrdemEnum
        get() = when (binding.ordem.checkedRadioButtonId) {
            R.id.ordemAutor -> OrdemEnum.AUTOR
            R.id.ordemCodigo -> OrdemEnum.CODIGO
            else -> OrdemEnum.TITULO
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLouvoresBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.louvores))

        binding.listaLouvores.adapter = adapter
        louvorViewModel.louvores.observe(this) { adapter.submitList(it) }
        // Every text change starts a new search.
        binding.busca.doAfterTextChanged { buscar() }
        // A new order sorts the songs on screen, whether a search or the filter chose them.
        binding.ordem.setOnCheckedChangeListener { _, _ ->
            atualizarListaFiltrada(louvorViewModel, louvorViewModel.ordenaNoFiltro(ordem, louvorViewModel.louvores.value.orEmpty()))
        }
        binding.filtrar.setOnClickListener { abreFiltro() }

        // Skipped after recreation, because the view model keeps its lists and louvores redelivers
        // the last list to the new observer.
        if (savedInstanceState == null) {
            binding.progresso.visibility = View.VISIBLE
            louvorViewModel.carregaLouvores(Prefs.idIgrejaSelecionada) { carregou ->
                binding.progresso.visibility = View.GONE
                // The first list shown is the search result for the current text and order.
                if (carregou) buscar()
                else Toast.makeText(this, R.string.nao_carregou_conteudo, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun buscar() {
        lifecycleScope.launch { buscarLouvoresPorTexto(ordem, louvorViewModel, binding.busca.text.toString()) }
    }

    private fun abreFiltro() {
        // The dialog receives the view model's own mutable theme lists, not copies.
        FiltrarDialog(this, binding.root, louvorViewModel.temas, louvorViewModel.temasFiltrados).iniciaDialog { temas ->
            lifecycleScope.launch { filtrarLouvores(temas, louvorViewModel, ordem) }
        }
    }

    override fun onItemClick(louvor: Louvor) {
        // Pairs each available content's label with its action, in the order lyrics, sheet music,
        // chords; a null flag counts as absent.
        val conteudos = mutableListOf<Pair<String, () -> Unit>>()
        if (louvor.flagPossuiLetra == true) conteudos.add(getString(R.string.letra) to { mostraLetra(louvor) })
        if (louvor.flagPossuiPartitura == true) conteudos.add(getString(R.string.partitura) to { abrePdf(louvor.urlPartitura) })
        if (louvor.flagPossuiCifra == true) conteudos.add(getString(R.string.cifra) to { abrePdf(louvor.urlCifra) })
        // Example: lyrics and chords give two entries and a chooser, sheet music alone opens its
        // PDF directly, and no content does nothing.
        when (conteudos.size) {
            0 -> Unit
            1 -> conteudos[0].second()
            else -> alert { items(conteudos.map { it.first }) { _, _, i -> conteudos[i].second() } }.show()
        }
    }

    private fun mostraLetra(louvor: Louvor) {
        // The lyrics show as plain text in a dialog titled with the song's title.
        AlertDialog.Builder(this)
            .setTitle(louvor.titulo)
            .setMessage(louvor.letra)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * The URL may be null; PdfViewerActivity receives it as it is.
     */
    private fun abrePdf(url: String?) = startActivity<PdfViewerActivity>(PdfViewerActivity.URL_ARG to url)
}
