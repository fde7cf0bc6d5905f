/*
 * Test support for the home screens. BuildFlags is a Robolectric shadow of Resources whose
 * getBoolean answers from the flags map for any id a test has set, and otherwise calls the real
 * method through a @Direct reflector. Because the map lives in a companion object, it outlives
 * each test, and test classes clear it in setUp. menuTitles waits until the menu grid has an
 * adapter and then reads the title of each row.
 */
package com.jalrevio.home

import android.content.res.Resources
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.home.com.jalrevio.main_scroll.MainScrollActivity
import com.jalrevio.testing.row
import com.jalrevio.testing.waitUntil
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** The build's flags (R.bool) as a test sets them in [flags]; the others as the resources say. */
@Implements(Resources::class)
class BuildFlags : ShadowResources() {
    @RealObject private lateinit var real: Resources

    @Implementation
    fun getBoolean(id: Int): Boolean = flags[id] ?: reflector(Original::class.java, real).getBoolean(id)

    @ForType(Resources::class)
    interface Original {
        @Direct fun getBoolean(id: Int): Boolean
    }

    companion object {
        val flags = mutableMapOf<Int, Boolean>()
    }
}

/** The titles of the menu grid, once it is filled. */
fun MainScrollActivity.menuTitles(): List<String> {
    val grid = findViewById<RecyclerView>(R.id.recyclerMenu)
    waitUntil { grid.adapter != null }
    return (0 until grid.adapter!!.itemCount).map { grid.row(it).findViewById<TextView>(com.jalrevio.old.R.id.titulo).text.toString() }
}

