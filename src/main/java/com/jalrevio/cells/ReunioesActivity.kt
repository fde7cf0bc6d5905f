package com.jalrevio.cells

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jalrevio.cells.databinding.ActivityReunioesBinding
import com.jalrevio.cells.databinding.ItemTagCelulaBinding
import com.jalrevio.commons.extension.mapIntToDiaPluralAbreviado
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.activities.celula.reuniao.ReuniaoRegistroAdapter
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.common.getTermoCelula
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class ReunioesActivity : BaseActivity() {
    //View binding
    lateinit var binding: ActivityReunioesBinding

    //Atributos
    private lateinit var celula: Celula //Celula recebida via extra
    private var lider: Boolean = false //Flag se usuário atual é lider ou não
    private var swipeIniciado = false //O swipe é ligado uma vez só, não a cada onResume

    private val celulasViewModel: CelulaViewModel by viewModels()

    //onCreate()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Cria view binding
        binding = ActivityReunioesBinding.inflate(layoutInflater)

        //Inicia novo conteúdo
        setContentView(binding.root)

        //Inicia toolbar
        initDarkToolbar(
            binding.toolbar,
            getString(R.string.celula_reuniao_titulo)
        )


    }

    //onResume()
    override fun onResume() {
        super.onResume()

        //Recebe extras passados na Intent.
        getInfoExtra()
    }

    //Recebe por extra a celula e exibe suas informações na tela.
    private fun getInfoExtra() {
        // Runs on every resume, so returning from the report screen reloads the meeting list from
        // the server.
        if (intent.hasExtra("celula")) {
            // The cast throws if the "celula" extra holds some other Serializable type.
            celula = (intent.getSerializableExtra("celula") as Celula)

            //Inicializa a progress dialog
            val progressDialog =
                indeterminateProgressDialog(getString(R.string.celula_detalhe_loading, getTermoCelula(this)))

            //Chama função para pegar as reunioes e em seguida montar a celula completa
            celulasViewModel.getReunioes(celula.id!!, Prefs.idIgrejaSelecionada, Prefs.token) { reunioes ->

                //Remove a progress dialog
                progressDialog.dismiss()

                //Verifica se o usuários atual é um lider ou não
                verificaLider(celula)

                //Exibe as informações na tela
                initInfoCelula(celula, reunioes)

                //Demonstra o conteudo após carregar
                binding.containerReunioes.visibility = View.VISIBLE
            }
        } else {
            //Apresenta mensagem de erro
            val msg = getString(R.string.celula_detalhe_erro, getTermoCelula(this))
            // With no cell this screen has nothing to show, so it closes after the message.
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            //Fecha activity
            finish()
        }
    }

    //Verifica se o usuário atual é o lider ou colider
    private fun verificaLider(celula: Celula) {
        // Either a leader match or a co-leader match is enough.
        if (Prefs.user != null && (Prefs.user?.id == celula.lider?.id || Prefs.user?.id == celula.coLider?.id)) {
            lider = true
            binding.btnReportarReuniao.visibility = View.VISIBLE
        } else {
            binding.btnReportarReuniao.visibility = View.GONE
        }
    }

    //Atualiza as informações da celula na tela
    private fun initInfoCelula(celula: Celula, reunioes: List<ReuniaoCelula>?) {

        //Inicia carregamento da imagem da celula
        Glide
            .with(this)
            .load(celula.image?.url)
            .placeholder(R.drawable.placeholder_celula)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
            .into(binding.imagemCelula)

        //Atualiza textos
        binding.titulo.text = celula.nome

        // Only the first scheduled meeting is shown, as weekday plus start time.
        binding.dataHora.text = if (!celula.reunioes.isNullOrEmpty()) {  //Configura dia/hora
            val reuniao = celula.reunioes!![0]
            var str = reuniao.diaDaSemana.mapIntToDiaPluralAbreviado(this).toString()
            reuniao.horarioInicio?.let {
                val format = SimpleDateFormat(getString(R.string.hora_format)).apply {
                    // Formatting in UTC shows the stored clock time without a shift from the
                    // device's time zone.
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                str += " ${getString(
                R.string.evento_sep_time
            )} ${format.format(it)}"
        }
        str
    } else ""

        //Após o layout do título, configura as tags
        binding.titulo.post {

            //Configura número de linhas das tags
            with(binding.layoutTags) {
                // This runs inside post, after layout, so lineCount is valid here. A title that
                // wraps to 2 lines leaves room for only 1 line of tags; otherwise tags get 2.
                maxLines = if (binding.titulo.lineCount == 2) 1 else 2
                // This runs on every resume, so the last load's tags go first.
                removeAllViews()
            }

            //Adiciona aos poucos todas as tag's no grupo de tag's
            celula.categorias?.map { it.nome }?.forEach { nome ->
                val tag = ItemTagCelulaBinding.inflate(layoutInflater)
                tag.also {
                    // 39 of 255 is about 15% opacity for the tag background.
                    it.textTag.background.alpha = 39
                    it.textTag.text = nome
                }
                binding.layoutTags.addView(tag.root)
            }

            //Get BAIRRO ENDEREÇO e colocar na lista de tag's
            if (!celula.enderecos.isNullOrEmpty()) {
                // Only the first address gives a neighbourhood tag, and only when its bairro is
                // non-empty.
                val celulaEndereco = celula.enderecos!![0]
                if (!celulaEndereco.bairro.isNullOrEmpty()) {
                    val tag = ItemTagCelulaBinding.inflate(layoutInflater)

                    tag.also {
                        it.textTag.background.alpha = 39
                        it.textTag.text = celulaEndereco.bairro
                    }

                    binding.layoutTags.addView(tag.root)
                }
            }
        }

        //Configura a lista de reunioes
        reunioes?.let { reunioesList ->

            binding.recyclerReunioes.layoutManager = LinearLayoutManager(this)

            // lider is passed so the adapter can show leader-only behaviour.
            binding.recyclerReunioes.adapter = ReuniaoRegistroAdapter(
                this,
                reunioesList,
                lider
                //OnItemClick
            ) { reuniao ->

                //Exibe ReuniaoActivity
                startActivity<ReuniaoActivity>(
                    "idCelula" to celula.id,
                    "idReuniao" to reuniao.id
                )
            }

            (binding.recyclerReunioes.adapter as ReuniaoRegistroAdapter).notifyDataSetChanged()
        }

        //Inicia Swipe para o Recyclerview e action click para o fab se for lider
        if (lider) {
            // Swipe-to-edit and the report button are only wired for a leader or co-leader.
            binding.recyclerReunioes.initSwipe()
            reportarReuniao()
        }

    }

    //Configura o swipe para editar a reunião
    private fun RecyclerView.initSwipe() {
        if (swipeIniciado) return
        swipeIniciado = true
        val p = Paint()

        var swipeBack = false

        // Drag flags are 0, so there is no reordering; only a left swipe is handled.
        object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                //Chama função para editar e na sequencia o reportar reunião
                editarReportarReuniao(viewHolder.adapterPosition)
            }

            override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
                if (swipeBack) {
                    swipeBack = false
                    return 0
                }
                return super.convertToAbsoluteDirection(flags, layoutDirection)
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView = viewHolder.itemView
                    // Icon side is a third of the item height. For a 90 px row, width is 30, so
                    // the icon spans from right-60 to right-30 horizontally and from top+30 to
                    // bottom-30 vertically, centred.
                    val height: Float =
                        (itemView.bottom.toFloat() - itemView.top.toFloat()) / 3
                    val width = height
                    p.color = Color.parseColor(this@ReunioesActivity.resources.getString(R.color.colorPrimary))
                    // dX is negative on a left swipe, so the coloured strip grows from the right
                    // edge as the item slides away.
                    val background = RectF(
                        itemView.right.toFloat() + dX,
                        itemView.top.toFloat(),
                        itemView.right.toFloat(),
                        itemView.bottom.toFloat()
                    )
                    c.drawRect(background, p)
                    val icon = BitmapFactory.decodeResource(
                        this@ReunioesActivity.resources,
                        R.drawable.ic_editarperfil
                    )
                    val icon_dest = RectF(
                        itemView.right.toFloat() - 2 * width,
                        itemView.top.toFloat() + width,
                        itemView.right.toFloat() - width,
                        itemView.bottom.toFloat() - width
                    )
                    c.drawBitmap(icon, null, icon_dest, p)
                }
                // Called after the background is drawn, so the item view is painted on top of it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Returning false rejects every move, so no item is ever reordered.
                return false
            }

        }.apply {
            // Attaching the helper is what enables the swipe on this RecyclerView.
            ItemTouchHelper(this).attachToRecyclerView(this@initSwipe)
        }
    }

    //Exibe ReportarReuniaoActivity com a reunião selecionada p/ edição
    private fun editarReportarReuniao(adapterPosition: Int) {
        //Get reunião selecionada
        val reuniaoSelecionada = (binding.recyclerReunioes.adapter as ReuniaoRegistroAdapter).getItem(adapterPosition)
        //Inicializa a progress dialog
        val progressDialog =
            indeterminateProgressDialog(getString(R.string.celula_detalhe_loading, getTermoCelula(this)))

        // A null cell id is sent as 0.
        celulasViewModel.getDetalhesReuniao(celula.id ?: 0, reuniaoSelecionada,
            Prefs.idIgrejaSelecionada, Prefs.token) { reuniaoCompleta ->

            //Remove progress dialog
            progressDialog.dismiss()

            // Without the meeting the report screen would save a new one, so it is not opened.
            if (reuniaoCompleta == null) {
                Toast.makeText(this, getString(R.string.celula_reuniao_erro, getTermoCelula(this)), Toast.LENGTH_SHORT).show()
                return@getDetalhesReuniao
            }

            //Exibe ReportarReuniaoActivity com reuniao completa
            startActivity<ReportarReuniaoActivity>(
                "celulaReportarReuniao" to celula,
                "reportarReuniao" to reuniaoCompleta
            )
        }
        (binding.recyclerReunioes.adapter as ReuniaoRegistroAdapter).notifyDataSetChanged()
    }

    //Action click do fab para cadastrar nova reunião (REPORTAR CELULA)
    private fun reportarReuniao() {
        // Opens the report screen with no meeting, so a new report is created rather than an
        // existing one edited.
        binding.btnReportarReuniao.setOnClickListener {
            //Exibe ReportarReuniaoActivity sem reunião para edição
            startActivity<ReportarReuniaoActivity>(
                "celulaReportarReuniao" to celula
            )
        }
    }

}
