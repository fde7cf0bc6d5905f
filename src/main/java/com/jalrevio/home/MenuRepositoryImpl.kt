/*
 * Passes menu requests straight to MenuAPI, with no caching or mapping.
 */
package com.jalrevio.home

class MenuRepositoryImpl(private val api: MenuAPI) : MenuRepository {
    override suspend fun getMenuItems(token: String?, idIgreja: Int) = api.getMenuItems(token, idIgreja)
}
