/*
 * Lists study files in a RecyclerView, inflating item_arquivo_estudo for each row and passing the
 * tapped row's file to the supplied callback. The holder keeps no view references, and binding
 * sets only the click listener, so a row shows nothing from its file beyond what the layout holds.
 */
package com.jalrevio.old.activities.celula.reuniao

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.R
import com.jalrevio.old.commom_prefs.ReuniaoCelula

class EstudoArquivoAdapter(val context: Context,
                            val arquivos: List<ReuniaoCelula.Arquivo>,
                            val clickListener: (ReuniaoCelula.Arquivo) -> Unit)
    : RecyclerView.Adapter<EstudoArquivoAdapter.EstudoArquivoViewHolder>() {

    class EstudoArquivoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EstudoArquivoViewHolder {
        return EstudoArquivoViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_arquivo_estudo, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arquivos.size
    }

    override fun onBindViewHolder(holder: EstudoArquivoViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            // The click reads the file at the position captured when this row was bound, not at
            // the time of the click.
            clickListener(arquivos[position])
        }
    }


}
