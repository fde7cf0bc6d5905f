/*
 * Shows a searchable, paged list of cells for the selected church, fetched through
 * CelulaViewModel.getCelulas with a page number, a page size and an optional search text. Typing
 * in or closing the search box clears the list, resets paging to page 1 and starts a request if
 * none is running. A running request compares the text it was started for with ultimaBusca when it
 * returns and restarts if the two differ. Scrolling to the last fully visible item loads the next
 * page behind a blocking progress dialog. The fields page, isLastPage, isAlreadySearching and
 * ultimaBusca are shared by all of these paths.
 */
package com.jalrevio.cells

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.cells.databinding.ActivityBuscaCelulasBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.activities.celula.CelulasItemRecycler
import com.jalrevio.old.common.getTermoCelula
import com.jalrevio.old.common.getTermoCelulas
import com.jalrevio.old.utils.Prefs
import com.jalrevio.welcome.LoginActivity
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class BuscaCelulasActivity: BaseActivity() {

    private lateinit var binding: ActivityBuscaCelulasBinding
    /**
     * Null when the intent has no such extra, in which case every tapped cell opens with
     * participante set to false.
     */
    private var cellsIdUser: ArrayList<Int>? = null
    /**
     * True only while a first-page request from populaAdapter is running; the search listeners and
     * lazy loading check it before starting requests.
     */
    var isAlreadySearching = false
    /**
     * Set when a response is null or holds fewer than limit items, which stops lazy loading.
     */
    var isLastPage = false
    val celulasViewModel by viewModels<CelulaViewModel>()
    /**
     * The 1-based page sent with the next request; it advances after each non-null response.
     */
    var page = 1
    val limit = 10
    /**
     * The latest search text; an empty value is sent to the view model as null, meaning no filter.
     */
    var ultimaBusca = ""
    private val adapterCelula: CelulasAdapter by lazy { CelulasAdapter() }
    /**
     * Created on first use by lazy loading and not cancelable, so the user cannot dismiss it while
     * a page loads.
     */
    val dialog by lazy {
        indeterminateProgressDialog(getString(R.string.celula_loading, getTermoCelula())).apply {
            setCancelable(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuscaCelulasBinding.inflate(layoutInflater)
        setContentView(binding.root)
        cellsIdUser = intent.getIntegerArrayListExtra("cellsIdUser")
        configuraLayout()
        populaAdapter(ultimaBusca)
        val clickListener = { handler: CelulasAdapter.ClickListenerHandler ->
            when (handler) {
                is CelulasAdapter.ClickListenerHandler.ClickCelula -> {
                    val celula = handler.celula
                    // For example, cellsIdUser [3, 7] and a cell with id 7 give participante =
                    // true.
                    val participante = cellsIdUser?.any { it == celula.id } ?: false
                    startActivity<DetalheCelulaActivity>("idCelula" to celula.id, "participante" to participante)
                }
                is CelulasAdapter.ClickListenerHandler.ClickEstudo -> {
                    startActivity<LoginActivity>()
                }
                else -> {}
            }
        }
        binding.btnCancelar.setOnClickListener { onBackPressed() }
        configuraRecycler(clickListener)
        configuraLazyLoad()
        configuraBusca()
    }

    /**
     * query is the text this request was started for, kept only to compare with ultimaBusca on
     * return; the request itself is built from ultimaBusca.
     */
    private fun populaAdapter(query: String?) {
        isAlreadySearching = true
        celulasViewModel.getCelulas(Prefs.idIgrejaSelecionada, Prefs.token, page, limit, if (ultimaBusca == "") null else ultimaBusca) {
            if (query == ultimaBusca) {
                it?.let {
                    if (it.isNotEmpty()) {
                        binding.msgFail.visibility = View.INVISIBLE
                        // Items are added only while the adapter is empty.
                        if (adapterCelula.itemCount == 0) {
                            it.forEach { celula ->
                                adapterCelula.add(CelulasItemRecycler.CelulaRecycler(celula))
                            }
                        }
                    } else {
                        binding.msgFail.text = getString(R.string.celula_erro, getTermoCelulas())
                        binding.msgFail.visibility = View.VISIBLE
                    }
                    // With limit 10, a page of 7 ends paging, while exactly 10 allows one more
                    // request, which may come back empty.
                    isLastPage = it.size < limit
                    page++
                } ?: run {
                    isLastPage = true
                    binding.msgFail.text = getString(R.string.celula_erro, getTermoCelulas())
                    binding.msgFail.visibility = View.VISIBLE
                }
            } else {
                // The search text changed while this request ran: start over with the latest one
                binding.recyclerResultados.scrollToPosition(0)
                adapterCelula.removeAll()
                page = 1
                isLastPage = false
                populaAdapter(ultimaBusca)
                // The restarted request is still running: it clears the flag when it returns.
                return@getCelulas
            }
            // Reached only when the results matched the current text and were applied.
            isAlreadySearching = false
        }
    }

    private fun configuraLayout() {
        // Drawable alpha ranges from 0 to 255, so 39 is about 15% opacity.
        binding.bgBusca.background.alpha = 39
        binding.busca.queryHint = getString(R.string.celula_busca_hint, getTermoCelula()).toUpperCase()
    }

    private fun configuraBusca() {
        binding.busca.setOnCloseListener {
            binding.recyclerResultados.scrollToPosition(0)
            adapterCelula.removeAll()
            page = 1
            isLastPage = false
            ultimaBusca = ""
            // A running request notices the cleared text and starts over, as when typing.
            if (!isAlreadySearching) {
                populaAdapter("")
            }
            // Returning true tells SearchView that this listener has handled the close instead of
            // its default behaviour.
            true
        }
        binding.busca.setOnQueryTextListener(object: SearchView.OnQueryTextListener{
            // Runs on every change of text, and null text is stored as an empty search.
            override fun onQueryTextChange(query: String?): Boolean {
                binding.recyclerResultados.scrollToPosition(0)
                adapterCelula.removeAll()
                page = 1
                isLastPage = false
                ultimaBusca = query ?: ""
                if (!isAlreadySearching) {
                    populaAdapter(query)
                }
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting does nothing extra because searching already follows each change of
                // text.
                return true
            }
        })
    }

    private fun configuraLazyLoad() {
        binding.recyclerResultados.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Loads more only when pages remain, something is already shown and no first-page
                // search is running.
                if (!isLastPage && adapterCelula.itemCount != 0 && !isAlreadySearching) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    if (layoutManager != null) {
                        val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                        // For example, with 10 items shown and index 9 fully visible, page 2 is
                        // requested.
                        if (lastVisiblePosition == adapterCelula.itemCount - 1) {
                            dialog.show()
                            // This request does not set isAlreadySearching; the modal dialog shown
                            // above covers the screen until the callback dismisses it.
                            celulasViewModel.getCelulas(Prefs.idIgrejaSelecionada, Prefs.token, page, limit, if (ultimaBusca == "") null else ultimaBusca) {
                                dialog.dismiss()
                                // A null response only dismisses the dialog and leaves page and
                                // isLastPage as they were.
                                it?.let {
                                    it.forEach { celula ->
                                        adapterCelula.add(CelulasItemRecycler.CelulaRecycler(celula))
                                    }
                                    // The message text is not set here, so whatever text was last
                                    // set is shown.
                                    if (it.isEmpty() && page == 1) {
                                        binding.msgFail.visibility = View.VISIBLE
                                    } else {
                                        binding.msgFail.visibility = View.INVISIBLE
                                    }
                                    isLastPage = it.size < limit
                                    page++
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * The click handler and context are set on the adapter before it is attached to the
     * RecyclerView.
     */
    private fun configuraRecycler(celulaClickedListener: (CelulasAdapter.ClickListenerHandler) -> Unit) {
        adapterCelula.clickListener = celulaClickedListener
        adapterCelula.context = this
        binding.recyclerResultados.layoutManager = LinearLayoutManager(this)
        binding.recyclerResultados.adapter = adapterCelula
    }
}
