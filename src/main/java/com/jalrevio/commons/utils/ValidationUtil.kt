/*
 * Tells which kind of build is running, from a resource flag, the organisation slug and the church
 * id.
 */
package com.jalrevio.commons.utils

import android.content.Context
import com.jalrevio.commons.R

/**
 * The build's kind: a Connect build lets any church be chosen at run time, a One build lists the
 * churches of one organisation, and any other build shows its fixed church.
 */
object ValidationUtil {

    fun isAppConnect(context: Context): Boolean = context.resources.getBoolean(R.bool.app_connect)

    /**
     * An org made only of spaces counts as none, the same as "".
     */
    fun isAppOne(org: String): Boolean = org.isNotBlank()

    /** The staging build's church id, whose links go to the staging host. */
    fun isHomologation(id: Int): Boolean = id == HOMOLOGATION_ID

    private const val HOMOLOGATION_ID = 1
}
