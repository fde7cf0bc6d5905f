package com.jalrevio.communication.publication.detail

import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.TypedDetailCommActivity
import dagger.hilt.android.AndroidEntryPoint

/** One publication by its "externalId" extra (id or slug). */
@AndroidEntryPoint(TypedDetailCommActivity::class)
class PublicationActivity : Hilt_PublicationActivity(TipoComunicacao.PUBLICACOES)
