// Stand-in for ktor's byte channel: reads a response body as it arrives.
package io.ktor.utils.io

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import java.io.InputStream

class ByteReadChannel(stream: InputStream) {
  internal val reader = stream.bufferedReader(Charsets.UTF_8)

  @Volatile
  var isClosedForRead: Boolean = false
    internal set
}

/** The next line, or null at the end of the stream. */
suspend fun ByteReadChannel.readUTF8Line(): String? = runInterruptible(Dispatchers.IO) {
  reader.readLine().also { if (it == null) isClosedForRead = true }
}
