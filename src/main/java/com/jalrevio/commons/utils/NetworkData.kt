package com.jalrevio.commons.utils

/** The server's envelope around a reply's data. */
data class NetworkData<T>(val data: T?)
