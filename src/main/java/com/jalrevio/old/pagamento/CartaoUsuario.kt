package com.jalrevio.old.pagamento

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/** A payment card the member chose to keep on the device. */
@Entity(tableName = "cartao_usuario")
data class CartaoUsuario(
    @PrimaryKey(autoGenerate = true) val id: Int = 0
) : Serializable
