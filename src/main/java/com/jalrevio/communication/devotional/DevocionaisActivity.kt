package com.jalrevio.communication.devotional

import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.TypedListCommActivity

/** The church's devotionals, newest first; a tap opens one. */
class DevocionaisActivity : TypedListCommActivity(TipoComunicacao.DEVOCIONAIS, DevocionalActivity::class.java)
