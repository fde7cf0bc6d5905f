/*
 * Prints the query text of search intents to standard output, both when the activity starts and
 * when a new intent reaches it; other intents are ignored.
 */
package com.jalrevio.old.utils

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.os.Bundle

class SearchResultsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    /**
     * Does not call setIntent, so getIntent keeps returning the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            println("minha query ta aqui " + intent.getStringExtra(SearchManager.QUERY))
        }
    }

    override fun onSearchRequested(): Boolean {
        return super.onSearchRequested()
    }
}
