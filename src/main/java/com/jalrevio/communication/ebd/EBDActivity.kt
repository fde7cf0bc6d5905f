package com.jalrevio.communication.ebd

import com.jalrevio.communication.TipoComunicacao
import com.jalrevio.communication.TypedDetailCommActivity
import dagger.hilt.android.AndroidEntryPoint

/** One Sunday school (EBD) lesson by its "externalId" extra (id or slug). */
@AndroidEntryPoint(TypedDetailCommActivity::class)
class EBDActivity : Hilt_EBDActivity(TipoComunicacao.EBD)
