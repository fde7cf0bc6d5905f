/*
 * Gives Room's single query on the card table: clearing it.
 */
package com.jalrevio.old.pagamento

import androidx.room.Dao
import androidx.room.Query

@Dao
interface CartaoUsuarioDao {
    @Query("DELETE FROM cartao_usuario")
    fun deleteAll()
}
