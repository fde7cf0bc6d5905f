/*
 * Loads the services through CultosViewModel and fills a generic information list, one item per
 * service with its title and a text for when it happens. quando chooses that text. A recurring
 * service lists its weekdays in order, plus the time when there is one. A one-time service shows
 * its formatted date.
 */
package com.jalrevio.schedules

import android.os.Bundle
import androidx.activity.viewModels
import com.jalrevio.commons.extension.formatShownDateTime
import com.jalrevio.commons.extension.mapIntToDiaPluralAbreviado
import com.jalrevio.cults.Culto
import com.jalrevio.cults.CultosViewModel
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.informationListScreen
import com.jalrevio.ui.adapters.information.InformationItem

/** The church's services: each with its weekdays and time ("Domingos, Qua. às 19:30"), or its date when it happens once. */
class SchedulesActivity : BaseActivity() {

    private val cultosViewModel: CultosViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val show = informationListScreen(getString(R.string.cultos_titulo))
        cultosViewModel.getCultos { cultos ->
            val items = cultos.orEmpty().map { InformationItem(it.titulo.orEmpty(), it.quando(), R.drawable.ui_ic_calendar) {} }
            show(items)
        }
    }

    private fun Culto.quando(): String =
        if (flagRecorrente) {
            // Sorted by diaSemana so the weekdays read in order; days that
            // mapIntToDiaPluralAbreviado cannot name are dropped.
            val dias = recorrencias.orEmpty().sortedBy { it.diaSemana }
                .mapNotNull { mapIntToDiaPluralAbreviado(it.diaSemana, this@SchedulesActivity) }.joinToString(", ")
            if (horario.isNullOrEmpty()) dias else getString(R.string.cultos_dias_horario, dias, horario)
        } else {
            data?.formatShownDateTime(this@SchedulesActivity).orEmpty()
        }
}
