/*
 * Retrofit definition of the menu endpoint; a null token leaves out the Authorization header, and
 * the church id fills the path.
 */
package com.jalrevio.home

import com.jalrevio.old.activities.main.ItemMenu
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/** The church's menu; members-only items come with a member's "Bearer <token>". */
interface MenuAPI {
    @GET("api/igrejas/{id}/menu")
    suspend fun getMenuItems(@Header("Authorization") token: String?, @Path("id") idIgreja: Int): List<ItemMenu>
}
