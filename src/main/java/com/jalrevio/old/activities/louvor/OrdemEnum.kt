package com.jalrevio.old.activities.louvor

/** The orders the songs list can take: by title, author or code. */
enum class OrdemEnum { TITULO, AUTOR, CODIGO }
