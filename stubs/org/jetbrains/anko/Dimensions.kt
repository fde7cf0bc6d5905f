// Stand-in for the Anko library, which is not served here: only the members this app calls.
package org.jetbrains.anko

import android.content.Context

/** Converts [value] dp to pixels with the display density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
