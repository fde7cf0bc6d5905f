/*
 * The menu source behind GetMenuItemsUseCase; token is the whole header value or null.
 */
package com.jalrevio.home

import com.jalrevio.old.activities.main.ItemMenu

interface MenuRepository {
    suspend fun getMenuItems(token: String?, idIgreja: Int): List<ItemMenu>
}
