package com.jalrevio.communication.devotional

import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.TypedDetailCommActivity
import dagger.hilt.android.AndroidEntryPoint

/** One devotional by its "externalId" extra (id or slug). */
@AndroidEntryPoint(TypedDetailCommActivity::class)
class DevocionalActivity : Hilt_DevocionalActivity(TipoComunicacao.DEVOCIONAIS)
