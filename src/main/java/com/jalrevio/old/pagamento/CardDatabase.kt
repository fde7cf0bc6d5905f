/*
 * Declares the Room database of the kept cards, version 1 with no exported schema, reached through
 * its DAO.
 */
package com.jalrevio.old.pagamento

import androidx.room.Database
import androidx.room.RoomDatabase

/** The cards kept on the device; they belong to the signed-in member and go on logout. */
@Database(entities = [CartaoUsuario::class], version = 1, exportSchema = false)
abstract class CardDatabase : RoomDatabase() {
    abstract fun cartaoUsuarioDao(): CartaoUsuarioDao
}
