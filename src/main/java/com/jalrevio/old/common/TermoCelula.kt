package com.jalrevio.old.common

import android.content.Context
import com.jalrevio.old.R

/** The word the app uses for one cell ("célula"); callers pass the context or call it on one. */
fun Context.getTermoCelula(context: Context = this): String = context.getString(R.string.termo_celula)

/** The same word in the plural ("células"). */
fun Context.getTermoCelulas(context: Context = this): String = context.getString(R.string.termo_celulas)
