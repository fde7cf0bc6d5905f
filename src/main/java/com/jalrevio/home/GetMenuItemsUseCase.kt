/*
 * Builds the Authorization value from Prefs, "Bearer <token>" when a user is stored and null
 * otherwise, then fetches the selected church's menu.
 */
package com.jalrevio.home

import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.utils.Prefs

/** The selected church's menu, with the token when a member is signed in. */
class GetMenuItemsUseCase(private val repository: MenuRepository) {
    suspend operator fun invoke(): List<ItemMenu> =
        repository.getMenuItems(if (Prefs.user != null) "Bearer ${Prefs.token}" else null, Prefs.idIgrejaSelecionada)
}
