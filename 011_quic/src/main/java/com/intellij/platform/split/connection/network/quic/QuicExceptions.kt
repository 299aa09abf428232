package com.intellij.platform.split.connection.network.quic

import java.io.IOException

/** The connection closed before it was established. */
class QuicTimeoutException(message: String) : Exception(message)

/** A quiche call answered the error [code]. */
class QuicheException(message: String, val code: Long) : IOException(message)
