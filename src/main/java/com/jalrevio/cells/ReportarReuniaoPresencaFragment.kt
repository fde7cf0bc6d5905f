/*
 * Shows a checklist of a cell's leader, co-leader and participants for reporting attendance at a
 * meeting, and keeps who is marked present in a companion-object list shared by every instance.
 * When the view is created, the present entries of an existing meeting are copied into that list.
 * Then, and again on each resume, participants are fetched through the view model and rows are
 * built with their present flag read from the shared list. The adapter gets both the rows and the
 * shared list, and each row click adds or removes that person's Presenca.
 */
package com.jalrevio.cells

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.old.activities.celula.CelulaViewModel
import com.jalrevio.old.activities.celula.PresencaAdapter
import com.jalrevio.old.activities.celula.reuniao.Presenca
import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.commom_prefs.Imagem
import com.jalrevio.old.commom_prefs.Participantes
import com.jalrevio.old.commom_prefs.ReuniaoCelula
import com.jalrevio.old.utils.Prefs
import java.util.Locale

class ReportarReuniaoPresencaFragment(
    val celula: Celula,
    var reuniao: ReuniaoCelula?,
    val celulaViewModel: CelulaViewModel
) : Fragment() {

    private lateinit var recyclerView: RecyclerView

    companion object {
        /**
         * Belongs to the class, not to one fragment, so marks survive the fragment being recreated
         * and carry over between instances until something clears the list.
         */
        var listaPresenca: ArrayList<Presenca> = ArrayList()
    }

    override fun onResume() {
        super.onResume()
        configuraListaParticipantes()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_reportar_reuniao_presenca,
            container, false
        )

        recyclerView = view.findViewById(R.id.recyclerPresenca)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only entries flagged present are copied, and the contains check keeps a repeated entry
        // from being added twice.
        reuniao?.let { reuniao ->
            if (reuniao?.listaPresenca != null) {
                reuniao?.listaPresenca?.forEach { presenca ->
                    val novaPresenca = Presenca(presenca.participante?.id, presenca.lider?.id, presenca.coLider?.id)

                    if ( presenca.flagPresente == true && !listaPresenca.contains(novaPresenca)) {
                        listaPresenca.add( novaPresenca )
                    }
                }
            }
        }

        // This runs the fetch once here, and onResume runs it again, so the list may be built
        // twice; each build replaces the adapter.
        configuraListaParticipantes()
    }

    private fun configuraListaParticipantes() {
        // The result comes back in a callback, and the `!!` throws if the cell has no id.
        celulaViewModel.getParticipantes(celula.id!!, Prefs.idIgrejaSelecionada, Prefs.token) {
            // A fragment that left its screen meanwhile has no context to show the list in.
            it?.takeIf { isAdded }?.let { listaParticipantes ->

                var novaLista = arrayListOf<ReuniaoCelula.ReuniaoPresenca>()

                // The leader row is marked present if the list holds the cell leader's own id or
                // any entry with a leader id.
                celula.lider?.let {
                    // Reuse the leader id already marked present, otherwise the cell leader's own id
                    val id = listaPresenca.find{ (it.lider != null) } ?.lider
                        ?: celula.lider?.id

                    novaLista.add(
                        ReuniaoCelula.ReuniaoPresenca(
                            id = id,
                            flagPresente = listaPresenca.contains( Presenca( null, celula.lider?.id, null ) ) || listaPresenca.any { it.lider != null },
                            participante = null,
                            lider = Participantes(
                                id = id,
                                usuario = Participantes.UsuarioParticipante(
                                    id = id,
                                    email = celula.lider?.email,
                                    nome = celula.lider?.nome,
                                    sobrenome = celula.lider?.sobrenome,
                                    flagLider = true,
                                    telefone = celula.lider?.telefone,
                                    imagem = Imagem(celula.lider?.image?.url ?: "", null)
                                )
                            ),
                            coLider = null
                        )
                    )
                }

                // The co-leader row follows the same rule as the leader row, checked against the
                // colider field.
                celula.coLider?.let {
                    val id = listaPresenca.find{ (it.colider != null) } ?.colider
                        ?: celula.coLider?.id
                    
                    novaLista.add(
                        ReuniaoCelula.ReuniaoPresenca(
                            id = id,
                            flagPresente = listaPresenca.contains( Presenca( null, null, celula.coLider?.id ) ) || listaPresenca.any { it.colider != null },
                            lider = null,
                            participante = null,
                            coLider = Participantes(
                                id = id,
                                usuario = Participantes.UsuarioParticipante(
                                    id = id,
                                    email = celula.coLider?.email ?: "" ,
                                    nome = celula.coLider?.nome,
                                    sobrenome = celula.coLider?.sobrenome,
                                    flagLider = true,
                                    telefone = celula.coLider?.telefone,
                                    imagem = Imagem(celula.coLider?.image?.url ?: "", null)
                                )
                            )
                        )
                    )
                }

                // Ordinary participants are marked present only by a Presenca carrying their id in
                // the participant slot with both leader fields null.
                listaParticipantes.forEach { participante ->
                    novaLista.add(
                        ReuniaoCelula.ReuniaoPresenca(
                            id = participante.id,
                            flagPresente = listaPresenca.contains( Presenca( participante.id, null, null ) ),
                            participante = participante,
                            lider = null,
                            coLider = null
                         )
                    )
                }

                 // The leader and co-leader rows have a null participante, so their sort key is
                 // null, and sortedBy puts null keys first. For leader, co-leader, "bia" and
                 // "Ana", the order becomes leader, co-leader, "Ana", "bia": the stable sort keeps
                 // the two null-keyed rows in insertion order, and uppercasing makes the names
                 // compare case-blind.
                 initAdapter(
                     novaLista.sortedBy { it.participante?.usuario?.nome?.uppercase(Locale.getDefault()) },
                     listaPresenca
                 )

            }
        }
    }

    private fun initAdapter(
        listaParticipantes: List<ReuniaoCelula.ReuniaoPresenca>,
        listaPresenca: List<Presenca>
    ) {
        // Row clicks are routed to estaPresente, which edits the same shared list the adapter was
        // given.
        val onPresencaClick = fun(presenca: ReuniaoCelula.ReuniaoPresenca) {
            estaPresente(presenca)
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Keeps up to 50 off-screen row views attached before they are recycled.
        recyclerView.setItemViewCacheSize( 50 )

        recyclerView.adapter =
            PresencaAdapter(
                requireContext(), listaParticipantes,
                onPresencaClick, listaPresenca
            )
    }

    private fun estaPresente(presenca: ReuniaoCelula.ReuniaoPresenca) {
        // The key is built from the same three ids used when seeding the list, so a row matches
        // its seeded entry.
        val novaPresenca = Presenca( presenca.participante?.id, presenca.lider?.id, presenca.coLider?.id )

        // The row's flagPresente is read as the state to store. True adds the key if it is absent,
        // and false removes it, which does nothing if it was never there.
        if (presenca.flagPresente == true) {
            if (!listaPresenca.contains(novaPresenca)) {
                listaPresenca.add(novaPresenca)
            }
        } else {
            listaPresenca.remove(novaPresenca)
        }

    }

    class ParticipantesAdicionados(
        val nome: String,
        val email: String,
        val image: Imagem?
    )
}
