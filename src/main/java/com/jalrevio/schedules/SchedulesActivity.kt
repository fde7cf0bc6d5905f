package com.jalrevio.schedules

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.jalrevio.commons.extension.formatShownDate2
import com.jalrevio.commons.extension.mapIntToDiaPluralAbreviado
import com.jalrevio.cults.Culto
import com.jalrevio.cults.CultosViewModel
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.ui.adapters.information.InformationAdapter
import com.jalrevio.ui.adapters.information.InformationItem
import com.jalrevio.ui.databinding.ActivityInformationListBinding

/** The church's services: each with its weekdays and time ("Domingos, Qua. às 19:30"), or its date when it happens once. */
class SchedulesActivity : BaseActivity() {

    private val cultosViewModel: CultosViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityInformationListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.cultos_titulo))
        cultosViewModel.getCultos { cultos ->
            val items = cultos.orEmpty().map { InformationItem(it.titulo.orEmpty(), it.quando(), R.drawable.ui_ic_calendar) {} }
            binding.recycler.adapter = InformationAdapter(this, items)
            binding.emptyMsg.isVisible = items.isEmpty()
        }
    }

    private fun Culto.quando(): String =
        if (flagRecorrente) {
            val dias = recorrencias.orEmpty().sortedBy { it.diaSemana }
                .mapNotNull { mapIntToDiaPluralAbreviado(it.diaSemana, this@SchedulesActivity) }.joinToString(", ")
            if (horario.isNullOrEmpty()) dias else getString(R.string.cultos_dias_horario, dias, horario)
        } else {
            data?.formatShownDate2(this@SchedulesActivity).orEmpty()
        }
}
