// Stand-in for the Anko library, which is not served here: only the members this app calls.
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

/** The direct children of this view; empty when it is not a ViewGroup. */
fun View.childrenSequence(): Sequence<View> {
    val group = this as? ViewGroup ?: return emptySequence()
    return (0 until group.childCount).asSequence().map { group.getChildAt(it) }
}

/** Every descendant of this view, depth first, not including the view itself. */
fun View.childrenRecursiveSequence(): Sequence<View> =
    childrenSequence().flatMap { sequenceOf(it) + it.childrenRecursiveSequence() }
