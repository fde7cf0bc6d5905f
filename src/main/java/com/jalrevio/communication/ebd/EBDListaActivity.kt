package com.jalrevio.communication.ebd

import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.TypedListCommActivity

/** The church's Sunday school (EBD) lessons, newest first; a tap opens one. */
class EBDListaActivity : TypedListCommActivity(TipoComunicacao.EBD, EBDActivity::class.java)
