package com.jalrevio.old.activities.celula

import com.jalrevio.old.commom_prefs.Celula
import com.jalrevio.old.commom_prefs.ReuniaoCelula

/** The server's answer for one cell: the cell and its coming meetings. */
data class DetalheCelula(
    val celula: Celula?,
    val reunioes: List<ReuniaoCelula>?
)
