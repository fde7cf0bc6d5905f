/*
 * Lists cell meeting records. Each row shows what was studied, a date and time range and, for
 * leaders only, a colored state marker. A row tap reaches the callback only when the meeting has a
 * study or a non-empty free theme. On the first bind of row 0 while a flag in Prefs is set, a
 * one-off slide hint plays and the flag is cleared. Dates and times use patterns from string
 * resources and are printed in UTC.
 */
package com.jalrevio.old.activities.celula.reuniao

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.R
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.databinding.ItemReuniaoRegistroCelulaBinding
import com.jalrevio.old.utils.Prefs
import java.text.SimpleDateFormat
import java.util.TimeZone

class ReuniaoRegistroAdapter(val context: Context,
                             val reunioes: List<ReuniaoCelula>,
                             val lider: Boolean,
                             val onClickListener: (ReuniaoCelula) -> Unit
)
    : RecyclerView.Adapter<ReuniaoRegistroAdapter.ReuniaoRegistroViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReuniaoRegistroViewHolder {
        return ReuniaoRegistroViewHolder(
            ItemReuniaoRegistroCelulaBinding.inflate(LayoutInflater.from(context), parent, false)
        )
    }

    override fun getItemCount(): Int {
        return reunioes.size
    }

    override fun onBindViewHolder(holder: ReuniaoRegistroViewHolder, position: Int) {
        val reuniao = reunioes[position]

        // Clearing the Prefs flag right after starting means the hint plays once, even if row 0 is
        // bound again. Its five keyframes are evenly spaced at 625 ms over 2500 ms. The card stays
        // still for 1250 ms, slides 200 px left by 1875 ms, then returns by 2500 ms.
        if (position == 0 && Prefs.notSeenReunionAnimation) {
            //Slide Animation
            val animation = ObjectAnimator.ofFloat(
                holder.cardview, "translationX", 0f, 0f, 0f, -200f, 0f
            )
            animation.duration = 2500
            animation.start()
            Prefs.notSeenReunionAnimation = false
        }

        val data = reuniao.data
        val conteudo = reuniao.estudo?.conteudo
        // If the meeting happened, the text is the study description when there is no free theme,
        // or else the lowercase free-theme label, and the button label switches to match. Any
        // other meeting shows "-".
        val estudoDescricao = if (reuniao.flagAconteceu == true) {
            val estudoDescricao = if (reuniao.descricaoTemaLivre == null) {
                // This is null when no study is linked, which leaves the text empty.
                val estudoDescricao = reuniao.estudo?.descricao
                holder.btnEstudo.text = context.getString(R.string.celula_reuniao_btn_estudo)
                estudoDescricao
            } else {
                holder.btnEstudo.text = context.getString(R.string.celula_reuniao_btn_tema)
                context.getString(R.string.celula_reportar_reuniao_tema_livre_lowercase)
            }

            holder.data.visibility = View.VISIBLE
            estudoDescricao
        } else {
            holder.data.visibility = View.VISIBLE
            "-"
        }
        holder.data.text = estudoDescricao


        // This stays empty when the date is null, so only the time part is added.
        var dataHora = ""

        if (reuniao.horarioInicio != null) {
            val sdf = SimpleDateFormat(context.getString(R.string.hora_format))
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            var hora =
                StringBuilder().append(sdf.format(reuniao.horarioInicio)).toString()
            // The end time is added only when there is a start: start, space, separator resource,
            // space, end.
            if (reuniao.horarioTermino != null) {
                hora = StringBuilder().append(hora).append(" ")
                    .append(context.getString(R.string.evento_sep_time_range))
                    .append(" ").append(sdf.format(reuniao.horarioTermino)).toString()
            }
            // The formatted date is split on "/" and its pieces, by index 0, 1 and 2, fill
            // data_dia_mes_ano. The pattern must give three slash-separated parts, or the indexing
            // throws.
            if (data != null) {
                val sdf = SimpleDateFormat(context.getString(R.string.data_format_dia_mes_ano))
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val ddmmyyyy: String = sdf.format(data)
                val ddmmyyyyArray = ddmmyyyy.split("/")
                dataHora = context.getString(
                    R.string.data_dia_mes_ano,
                    ddmmyyyyArray[0],
                    ddmmyyyyArray[1],
                    ddmmyyyyArray[2]
                )
            }
            // A null date still gives the " | " prefix, such as " | 19:00".
            dataHora = dataHora + " | " + hora
            holder.horario.visibility = View.VISIBLE
            holder.horario.text = dataHora
        } else {
            // With no start time, only the date is shown, and the text is empty when the date is
            // null too.
            if (data != null) {
                val sdf = SimpleDateFormat(context.getString(R.string.data_format_dia_mes_ano))
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val ddmmyyyy: String = sdf.format(data)
                val ddmmyyyyArray = ddmmyyyy.split("/")
                dataHora = context.getString(
                    R.string.data_dia_mes_ano,
                    ddmmyyyyArray[0],
                    ddmmyyyyArray[1],
                    ddmmyyyyArray[2]
                )
            }
            holder.horario.visibility = View.VISIBLE
            holder.horario.text = dataHora
        }


        // The button visibility and the click gate below use the same test, so a row with no
        // content neither shows the button nor responds to a tap. An empty free-theme string
        // counts as absent.
        holder.btnEstudo.visibility =
            if (reuniao.estudo != null || reuniao.descricaoTemaLivre?.isNotEmpty() == true)
                View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            if (reuniao.estudo != null || reuniao.descricaoTemaLivre?.isNotEmpty() == true) {
                onClickListener(reuniao)
            }
        }

        // Each of the four known state strings maps to a color. Any other value leaves the
        // background unchanged.
        if (lider) {
            holder.estado.visibility = View.VISIBLE
            when (reuniao.estado) {
                "concluida" -> holder.estado.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.colorVerde
                    )
                )
                "arealizar" -> holder.estado.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.colorCinza
                    )
                )
                "pendente" -> holder.estado.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.colorAmarelo
                    )
                )
                "naorealizada" -> holder.estado.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.colorVermelho
                    )
                )
            }
        } else {
            holder.estado.visibility = View.GONE
        }
    }

    /**
     * This returns the meeting's id, not the meeting itself.
     */
    fun getItem(position: Int): Int {
        return reunioes[position].id
    }

    /**
     * The holder caches the bound views. The estado field is the reportarReuniaoEstado view, and
     * cardview is the view the slide hint moves.
     */
    class ReuniaoRegistroViewHolder(itemView: ItemReuniaoRegistroCelulaBinding) :
        RecyclerView.ViewHolder(itemView.root) {
        val data = itemView.data
        val horario = itemView.horario
        val btnEstudo = itemView.btnEstudo
        val estado = itemView.reportarReuniaoEstado
        val cardview = itemView.cardview1
    }
}
