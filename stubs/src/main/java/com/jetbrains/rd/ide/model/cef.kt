// Stand-in for the maker's browser protocol model: the frontend browser asks the backend for each resource and
// reads the answer's body chunk by chunk.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall

class RdCefHeader(val name: String, val value: String)

class RdCefRequest(val url: String, val method: String, val headers: List<RdCefHeader>)

class RdCefFrame(val frameId: String, val url: String)

class RdCefResourceRequest(val request: RdCefRequest, val frame: RdCefFrame?)

class RdCefResponse(
  val status: Int,
  val errorCode: Int,
  val statusText: String,
  val mimeType: String,
  val headers: List<RdCefHeader>,
  val length: Int,
  val redirectUrl: String?,
) {
  /** The next part of the body, at most the requested number of bytes; a shorter part is the last. */
  val nextDataChunk = RdCall<Int, ByteArray>()
}

class RdCefBrowser(val browserId: Int) {
  val resourceRequest = RdCall<RdCefResourceRequest, RdCefResponse>()
}
