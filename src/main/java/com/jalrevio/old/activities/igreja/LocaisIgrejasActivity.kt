/*
 * Builds the information-list screen first, titled for the MARANATA_IGREJAS module, then fills it
 * with the selected church's places once they load.
 */
package com.jalrevio.old.activities.igreja

import android.os.Bundle
import androidx.activity.viewModels
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.R
import com.jalrevio.old.common.informationListScreen
import com.jalrevio.ui.adapters.information.InformationItem

/** The home menu's churches module (MARANATA_IGREJAS): the places where the church meets, by name and address. */
class LocaisIgrejasActivity : BaseActivity() {

    private val locaisViewModel: LocaisIgrejasViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val show = informationListScreen(PrefsTitle.getTitleForModule("MARANATA_IGREJAS"))
        // A failed load shows an empty list, a missing name or address shows as "", and tapping an
        // item does nothing.
        locaisViewModel.getLocais { locais ->
            val items = locais.orEmpty().map { InformationItem(it.nome.orEmpty(), it.endereco.orEmpty(), R.drawable.ic_localization_vec) {} }
            show(items)
        }
    }
}
