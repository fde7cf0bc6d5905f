/*
 * Shows a paged list of cells for the selected church, built from two requests that share the same
 * page and limit: one for all cells and one for the user's cells. On create, a chained load
 * fetches the first page of both lists and the study availability flag, then builds and attaches
 * the adapter. A scroll listener appends later pages when the last item is fully visible. The
 * participa flag is set during that first build, and it chooses which list later pages append and
 * which list's size ends paging. Both load paths share one progress dialog and one failure message
 * view.
 */
package com.jalrevio.cells

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.cells.databinding.ActivityCelulasBinding
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.activities.celula.CelulasItemRecycler.CelulaRecycler
import com.jalrevio.old.activities.celula.CelulasItemRecycler.Estudos
import com.jalrevio.old.activities.celula.CelulasItemRecycler.ImagemPlaceHolder
import com.jalrevio.old.activities.celula.CelulasItemRecycler.Titulo
import com.jalrevio.old.activities.celula.CelulasItemRecycler.TituloPlaceHolder
import com.jalrevio.old.activities.celula.estudo.lista_de_estudo.ListaDeEstudosActivity
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.common.getTermoCelula
import com.jalrevio.old.common.getTermoCelulas
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.internals.AnkoInternals

class CelulasActivity : BaseActivity() {

    private lateinit var binding: ActivityCelulasBinding

    /**
     * Becomes true once a later page returns fewer than limit items, and the scroll listener then
     * stops requesting pages.
     */
    var isLastPage: Boolean = false
    /**
     * True only when the user's first page of cells was non-empty; later pages then append the
     * user's cells instead of all cells.
     */
    var participa = false
    val celulasViewModel: CelulaViewModel by viewModels()
    /**
     * Lazy, so it is created on first show; the initial load and the paged load both show and
     * dismiss this same instance.
     */
    val dialog: ProgressDialog by lazy { indeterminateProgressDialog(getString(R.string.celula_loading, getTermoCelulas(this))) }
    private val adapterCelula by lazy { CelulasAdapter() }
    /**
     * Next page to request, starting at 1; it advances only after a page's items were added, so a
     * failed page is requested again on the next scroll to the end.
     */
    var page: Int = 1
    /**
     * Page size and end-of-list threshold: a returned page of 25 items keeps paging, while 24
     * marks the last page.
     */
    val limit: Int = 25


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCelulasBinding.inflate(layoutInflater)
        setContentView(binding.root)

        this.initDarkToolbar(binding.toolbar, PrefsTitle.getTitleForModule("INPCAPP_CELULA"))

        // The layout manager and adapter are assigned only inside this load's callback, once all
        // three results have arrived.
        buscarCelulas()

        binding.search.text = getString(R.string.celula_busca_hint, getTermoCelula(this).toUpperCase())

        configuraRecyclerScrollInfinito()
    }

    // Loads the next page when the last item becomes fully visible.
    private fun configuraRecyclerScrollInfinito() {
        binding.recyclerCelulas.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Null until setInfoCelulas assigns a LinearLayoutManager, so nothing loads before
                // the first page is shown.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == adapterCelula.itemCount - 1 && !isLastPage) {
                    dialog.show()
                    // Requests the same page number for both lists, so the two lists advance
                    // together.
                    celulasViewModel.getCelulas(Prefs.idIgrejaSelecionada, Prefs.token, page, limit){ celulasTodas ->
                        if(celulasTodas != null ){
                            celulasViewModel.getCelulasUsuario(
                                Prefs.usuario,
                                Prefs.user,
                                Prefs.token,
                                Prefs.idIgrejaSelecionada,
                                page,
                                limit){ celulasUsuario ->
                                dialog.dismiss()
                                if(celulasUsuario != null){
                                    if(participa){
                                        // With participa true, only the user list's size decides
                                        // the end: a user page of 10 ends paging even if the
                                        // all-cells page had 25.
                                        if (celulasUsuario.size < limit) isLastPage = true
                                    }else if (celulasTodas.size < limit){
                                        isLastPage = true
                                    }
                                    // New items are appended only when both requests succeeded,
                                    // and page is incremented after that.
                                    atualizaInfoCelulas(celulasTodas, celulasUsuario)
                                    page++
                                }else{
                                    binding.msgFail.text = getString(R.string.celula_erro, getTermoCelulas(this@CelulasActivity))
                                    binding.msgFail.visibility = View.VISIBLE
                                }
                            }
                        }else{
                            dialog.dismiss()
                            binding.msgFail.text = getString(R.string.celula_erro, getTermoCelulas(this@CelulasActivity))
                            binding.msgFail.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }

    private fun buscarCelulas() {
        dialog.show()
        // Three calls run one after another: all cells, then the user's cells, then study
        // availability; the dialog is dismissed in the innermost callback or on the first failure.
        celulasViewModel.getCelulas(Prefs.idIgrejaSelecionada, Prefs.token, page, limit){ celulasTodas ->
            if(celulasTodas != null ){
                celulasViewModel.getCelulasUsuario(
                    Prefs.usuario,
                    Prefs.user,
                    Prefs.token,
                    Prefs.idIgrejaSelecionada,
                    page,
                    limit){ celulasUsuario ->
                    celulasViewModel.temDisponibilidadeDeEstudo(Prefs.token, Prefs.idIgrejaSelecionada){ temDisponibilidadeDeEstudo ->
                        dialog.dismiss()
                        // celulasTodas was already checked above, so only the user list is tested
                        // here; a null user list shows the error instead of any items.
                        if(celulasUsuario != null){
                            setInfoCelulas(celulasTodas, celulasUsuario, temDisponibilidadeDeEstudo)
                            page++
                        }else{
                            binding.msgFail.text = getString(R.string.celula_erro, getTermoCelulas(this@CelulasActivity))
                            binding.msgFail.visibility = View.VISIBLE
                        }
                    }
                }
            }else{
                dialog.dismiss()
                binding.msgFail.text = getString(R.string.celula_erro, getTermoCelulas(this@CelulasActivity))
                binding.msgFail.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Adds no title rows, so later pages continue the single section that setInfoCelulas built.
     */
    private fun atualizaInfoCelulas(celulasTodas: List<Celula>, celulasUsuario: List<Celula>) {
        if(participa){
            celulasUsuario.forEach {
                adapterCelula.add(CelulaRecycler(it))
            }
        }else{
            celulasTodas.forEach {
                adapterCelula.add(CelulaRecycler(it))
            }
        }
    }

    private fun setInfoCelulas(celulasTodas: List<Celula>, celulasUsuario: List<Celula>, temDisponibilidadeDeEstudo: Boolean) {

        // Cell clicks open the detail screen with the cell id and whether that id is in the user
        // list captured here, which is the first page's list.
        val itemClick: (CelulasAdapter.ClickListenerHandler) -> Unit = { clickHandler ->
            when (clickHandler) {
                is CelulasAdapter.ClickListenerHandler.ClickCelula -> {
                    AnkoInternals.internalStartActivity(
                        this,
                        DetalheCelulaActivity::class.java,
                        arrayOf("idCelula" to clickHandler.celula.id, "participante" to celulasUsuario.any { it.id ==  clickHandler.celula.id })
                    )
                }
                is CelulasAdapter.ClickListenerHandler.ClickEstudo -> {
                    AnkoInternals.internalStartActivity(
                        this,
                        ListaDeEstudosActivity::class.java,
                        arrayOf()
                    )
                }
            }
        }

        binding.recyclerCelulas.layoutManager = LinearLayoutManager(this)
        adapterCelula.clickListener = itemClick
        adapterCelula.context = this

        // Added before any other row, so when studies are available that entry sits at the top of
        // the list.
        if(temDisponibilidadeDeEstudo) adapterCelula.celulas.add(Estudos)

        // For a user with no cells: a placeholder image and text, then a title, then all cells;
        // participa stays false, so later pages append from all cells.
        if (celulasUsuario.isEmpty()) {
            adapterCelula.add(ImagemPlaceHolder)
            adapterCelula.add(TituloPlaceHolder(getString(R.string.celula_placeholder, getTermoCelulas(this))))
            adapterCelula.add(Titulo(getString(R.string.celula_label_disponiveis, getTermoCelulas(this)).capitalize()))

            celulasTodas.forEach {
                adapterCelula.add(CelulaRecycler(it))
            }
        } else {
            // For a user with cells, only the user's cells are listed under the title, and this
            // flag makes later pages come from the user's list.
            participa = true
            adapterCelula.celulas.add(Titulo(getString(R.string.celula_label_participo, getTermoCelulas(this))))

            celulasUsuario.forEach {
                adapterCelula.add(CelulaRecycler(it))
            }
        }

        // Attached only after the rows are filled, so the first layout already has the full first
        // page.
        binding.recyclerCelulas.adapter = adapterCelula

        // The search screen receives the ids of the user's first-page cells; cells with a null id
        // are skipped.
        binding.cardBusca.setOnClickListener {
            val cellsIdUser = ArrayList<Int>()
            celulasUsuario.forEach {
                it.id?.also { id -> cellsIdUser.add(id) }
            }
            val intent = Intent(this, BuscaCelulasActivity::class.java)
            intent.putIntegerArrayListExtra("cellsIdUser", cellsIdUser)
            startActivity(intent)
        }
    }

}
