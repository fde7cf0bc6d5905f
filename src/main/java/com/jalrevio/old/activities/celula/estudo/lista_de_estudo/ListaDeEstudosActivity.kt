/*
 * Loads the church's cell studies through CelulaViewModel.getEstudoReportarReuniao once, in
 * onCreate. It shows them in a vertical RecyclerView, or shows a failure message instead. The
 * private EstudosAdapter binds each study's descricao into an ItemEstudoListaBinding row.
 */
package com.jalrevio.old.activities.celula.estudo.lista_de_estudo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.R
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.common.getTermoCelula
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.databinding.ActivityListaDeEstudosBinding
import com.jalrevio.old.databinding.ItemEstudoListaBinding
import com.jalrevio.old.utils.Prefs

/** The church's cell studies, by title. */
class ListaDeEstudosActivity : BaseActivity() {

    private lateinit var binding: ActivityListaDeEstudosBinding
    private val celulasViewModel: CelulaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityListaDeEstudosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.celula_estudos))

        binding.recyclerEstudos.layoutManager = LinearLayoutManager(this)
        // A failed call (null) and an empty list both show the failure message, filled with
        // getTermoCelula's text. The adapter is set only when at least one study came back.
        celulasViewModel.getEstudoReportarReuniao(Prefs.idIgrejaSelecionada, Prefs.token) { estudos ->
            if (estudos.isNullOrEmpty()) {
                binding.msgFail.text = getString(R.string.celula_estudos_erro, getTermoCelula())
                binding.msgFail.visibility = View.VISIBLE
            } else {
                binding.recyclerEstudos.adapter = EstudosAdapter(estudos)
            }
        }
    }

    private class EstudosAdapter(val estudos: List<ReuniaoCelula.Estudo>) : RecyclerView.Adapter<EstudosAdapter.Holder>() {
        class Holder(val binding: ItemEstudoListaBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemEstudoListaBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = estudos.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // The row title shows the study's descricao field.
            holder.binding.titulo.text = estudos[position].descricao
        }
    }
}
