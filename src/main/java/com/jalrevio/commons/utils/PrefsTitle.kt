/*
 * Gives a module's menu title by its code; a missing or null title gives "".
 */
package com.jalrevio.commons.utils

/** The menu's titles by module code, as the home screen last loaded them. */
object PrefsTitle {
    var modulesTitleMap: Map<String?, String?> = emptyMap()

    fun getTitleForModule(code: String): String = modulesTitleMap[code] ?: ""
}
