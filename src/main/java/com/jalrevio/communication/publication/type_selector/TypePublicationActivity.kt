package com.jalrevio.communication.publication.type_selector

import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.TypedListCommActivity
import com.jalrevio.communication.publication.detail.PublicationActivity

/** The church's publications, newest first; a tap opens one. */
class TypePublicationActivity : TypedListCommActivity(TipoComunicacao.PUBLICACOES, PublicationActivity::class.java)
