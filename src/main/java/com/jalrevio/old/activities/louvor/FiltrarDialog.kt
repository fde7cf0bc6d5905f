/*
 * Builds and shows a filter dialog with one checkbox per Tema and one per subcategoria under it,
 * and edits the caller's temasFiltrados list in place as boxes are toggled. The dialog is inflated
 * and shown as soon as the object is constructed. iniciaDialog then fills it with rows and wires
 * the buttons. Filtrar hands that same edited list to the callback and dismisses, while Fechar
 * only dismisses and keeps any changes already made to the list.
 */
package com.jalrevio.old.activities.louvor

import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.jalrevio.old.R
import com.jalrevio.old.databinding.CheckboxUmPraMuitosBinding
import com.jalrevio.old.databinding.DialogFiltraLouvorBinding
import org.jetbrains.anko.alert

class FiltrarDialog(
    val context: Context,
    private val viewGroup: ViewGroup,
    val temas: MutableList<Tema>,
    val temasFiltrados: MutableList<Tema>
) {

    /**
     * Must come before dialog, because inflaDialog reads viewCriada.root and Kotlin runs property
     * initializers in declaration order.
     */
    val viewCriada = criaLayout()
    /**
     * Constructing the object shows the dialog at once, so the rows added later by iniciaDialog
     * appear in a dialog that is already visible.
     */
    val dialog = inflaDialog()

    /**
     * Call once after construction; each call inflates another full set of rows and replaces the
     * button listeners.
     */
    fun iniciaDialog(callback: (List<Tema>) -> Unit) {
        temas.forEach {
            insereTema(it)
        }

        configuraClicaveis(callback)
    }

    /**
     * Each tema gets its own inflated row, with its main checkbox in checkBoxDynamic and its
     * subcategoria checkboxes in checkboxesMenores.
     */
    private fun insereTema(tema: Tema) {
        val layoutTemas = CheckboxUmPraMuitosBinding.inflate(
            LayoutInflater.from(context), viewGroup, false
        )

        configuraTema(tema, layoutTemas)
        configuraSubcategorias(tema, layoutTemas)

        viewCriada.layoutCheckboxes.addView(layoutTemas.root)
    }

    private fun configuraSubcategorias(tema: Tema, layoutTemas: CheckboxUmPraMuitosBinding) {
        tema.subcategorias.forEach { subcategoria ->
            val checkBox = LayoutInflater
                .from(context)
                .inflate(R.layout.checkbox, viewGroup, false) as CheckBox
            with(checkBox) {
                // A subcategoria starts checked only when a filtered entry with the same
                // categoriaPrincipal lists it; the same text under another category does not
                // count.
                isChecked = temasFiltrados.firstOrNull {
                    it.subcategorias.contains(subcategoria) &&
                            it.categoriaPrincipal == tema.categoriaPrincipal
                } != null
                text = subcategoria
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        subcategoria?.let { s ->
                            val temaFiltradoPai =
                                temasFiltrados.firstOrNull {
                                    it.categoriaPrincipal == tema.categoriaPrincipal
                                }

                            // With no entry yet for this category, one is created holding just
                            // this subcategoria with isChecked false. For example, checking X
                            // under A on an empty list gives [Tema(A, [X], false)].
                            if (temaFiltradoPai == null) {
                                temasFiltrados.add(
                                    Tema(tema.categoriaPrincipal, mutableListOf(s), false)
                                )
                            } else {
                                temaFiltradoPai.subcategorias?.add(s)
                            }
                        }
                    } else {
                        val temaFiltradoPai =
                            temasFiltrados.firstOrNull {
                                it.categoriaPrincipal == tema.categoriaPrincipal
                            }

                        // The category entry stays even when its subcategorias become empty, so a
                        // later check reuses it.
                        temaFiltradoPai?.subcategorias?.remove(subcategoria)
                    }
                }

                layoutTemas.checkboxesMenores.addView(this)
            }
        }
    }

    private fun configuraTema(tema: Tema, layoutTemas: CheckboxUmPraMuitosBinding) {
        val checkBox = LayoutInflater
            .from(context)
            .inflate(R.layout.checkbox, viewGroup, false) as CheckBox
        with(checkBox) {
            // The main box mirrors the isChecked flag of the matching filtered entry and is
            // unchecked when there is none.
            isChecked = temasFiltrados.firstOrNull {
                it.categoriaPrincipal == tema.categoriaPrincipal
            }?.isChecked ?: false
            text = tema.categoriaPrincipal
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setOnCheckedChangeListener { _, b ->
                if (b) {
                    val temaFiltradoPai = temasFiltrados.firstOrNull {
                        it.categoriaPrincipal == tema.categoriaPrincipal
                    }

                    // A new entry is added only for a non-null categoriaPrincipal. An existing
                    // entry, such as one created by a subcategoria click, only has its flag set,
                    // so [Tema(A, [X], false)] becomes checked.
                    if (temaFiltradoPai == null) {
                        tema.categoriaPrincipal?.let { categoriaPrincipal ->
                            temasFiltrados.add(
                                Tema(
                                    categoriaPrincipal,
                                    mutableListOf(), true
                                )
                            )
                        }
                    } else {
                        temasFiltrados.firstOrNull {
                            it.categoriaPrincipal == tema.categoriaPrincipal
                        }?.isChecked = true
                    }
                } else {
                    // Unchecking clears the flag but keeps the entry and its chosen subcategorias.
                    temasFiltrados.firstOrNull {
                        it.categoriaPrincipal == tema.categoriaPrincipal
                    }?.isChecked = false
                }
            }

            layoutTemas.checkBoxDynamic.addView(this)
        }
    }

    private fun configuraClicaveis(callback: (List<Tema>) -> Unit) {
        configuraFechar()
        configuraFiltrar(callback)
    }

    private fun configuraFiltrar(callback: (List<Tema>) -> Unit) {
        viewCriada.botaoFiltrar.setOnClickListener {
            // The callback receives the same list object that was passed to the constructor.
            callback(temasFiltrados)
            dialog.dismiss()
        }
    }

    private fun configuraFechar() {
        viewCriada.botaoFechar.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun inflaDialog(): DialogInterface =
        context.alert {
            customView = viewCriada.root
        }.show()

    private fun criaLayout(): DialogFiltraLouvorBinding =
        DialogFiltraLouvorBinding.inflate(LayoutInflater.from(context), viewGroup, false)

}
