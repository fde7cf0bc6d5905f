/*
 * Shows the meeting report's rating, offering and notes, filled from the meeting when one is
 * edited. The rating and the binding live in the companion, so the activity reads them without
 * holding the fragment. Each new view resets the rating and replaces the binding.
 */
package com.jalrevio.cells

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalrevio.cells.databinding.FragmentReportarReuniaoAvaliacaoBinding
import com.jalrevio.old.commom_prefs.ReuniaoCelula

/**
 * The report's last tab: the meeting's rating, the offering and what happened. ReportarReuniaoActivity
 * reads the companion when it sends the report.
 */
class ReportarReuniaoAvaliacaoFragment(private val reuniao: ReuniaoCelula?) : Fragment() {

    companion object {
        /** The rating, 1 to 5; 0 = none. */
        var notaAvaliacao: Int? = 0
        lateinit var binding: FragmentReportarReuniaoAvaliacaoBinding
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentReportarReuniaoAvaliacaoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new report starts unrated; an edit starts with the meeting's report.
        notaAvaliacao = reuniao?.nota ?: 0
        binding.avaliacaoNota.rating = (notaAvaliacao ?: 0).toFloat()
        // toInt drops any fraction, so 3.5 stars is kept as 3.
        binding.avaliacaoNota.setOnRatingBarChangeListener { _, nota, _ -> notaAvaliacao = nota.toInt() }
        // Only a true flag checks Sim; false or null leaves the offering choice as the layout has
        // it.
        if (reuniao?.flagHouveOferta == true) binding.houveOfertaSim.isChecked = true
        // The value is sent with a decimal comma and typed with a point.
        binding.avaliacaoValor.setText(reuniao?.oferta?.replace(",", "."))
        binding.avaliacaoAcontecimentos.setText(reuniao?.observacoesOferta)
    }
}
