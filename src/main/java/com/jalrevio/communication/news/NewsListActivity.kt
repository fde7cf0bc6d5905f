/*
 * Lists news items: each start refreshes the module title, fetches all news through
 * NoticiasViewModel and gives the base list screen a CommListData, and a tapped item opens
 * NewsActivity with its key as "externalId".
 */
package com.jalrevio.communication.news

import androidx.activity.viewModels
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.communication.BaseListCommActivity
import com.jalrevio.communication.CommListData
import com.jalrevio.communication.newsListToItemList
import com.jalrevio.old.activities.noticias.NoticiasViewModel
import org.jetbrains.anko.startActivity

class NewsListActivity : BaseListCommActivity() {

    val noticiaViewModel: NoticiasViewModel by viewModels()

    var titulo = ""

    override fun onStart() {
        super.onStart()
        // The title is set before the fetch starts, so the callback builds the list with the
        // current title.
        titulo = PrefsTitle.getTitleForModule("INPCAPP_NOTICIAS")
        initNoticias()
    }

    fun initNoticias() {
        noticiaViewModel.getNoticias {
            // A null news list still produces a CommListData, with an empty item list.
            infoCommListData = (
                CommListData(
                    titulo,
                    it?.let { noticiaList ->
                        noticiaList.newsListToItemList(this)
                    } ?: listOf()
                )
            )
        }
    }

    override fun onItemClicked(primaryKey: String) {
        startActivity<NewsActivity>("externalId" to primaryKey)
    }
}
