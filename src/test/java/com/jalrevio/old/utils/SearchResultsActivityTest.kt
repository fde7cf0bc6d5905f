/*
 * Checks the manifest wiring for search. An ACTION_SEARCH intent limited to the app's package must
 * resolve to SearchResultsActivity. Its meta-data must point at the searchable xml. The activity
 * must start with such an intent.
 */
package com.jalrevio.old.utils

import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.jalrevio.old.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchResultsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun searchIntentsReachSearchResultsActivity() {
        val search = Intent(Intent.ACTION_SEARCH).setPackage(app.packageName).putExtra(SearchManager.QUERY, "culto")
        val found = app.packageManager.resolveActivity(search, 0)!!.activityInfo
        assertEquals(SearchResultsActivity::class.java.name, found.name)
        val info = app.packageManager.getActivityInfo(ComponentName(app, found.name), PackageManager.GET_META_DATA)
        // The android.app.searchable meta-data holds the resource id of R.xml.searchable.
        assertEquals(R.xml.searchable, info.metaData.getInt("android.app.searchable"))
        // Setting up with the query intent must not throw; nothing else about the screen is
        // asserted.
        Robolectric.buildActivity(SearchResultsActivity::class.java, search).setup()
    }
}
