/*
 * Converts a browser request into the backend's request model, with its URL, method and headers.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.RdCefHeader
import com.jetbrains.rd.ide.model.RdCefRequest
import org.cef.network.CefRequest

internal val LOG: Logger = Logger.getInstance("#com.jetbrains.thinclient.cef")

/** The request as the backend reads it. */
fun CefRequest.toModel(): RdCefRequest {
  // getHeaderMap fills the given map, so a header name that repeats keeps only one value.
  val headers = HashMap<String, String>().also { getHeaderMap(it) }
  return RdCefRequest(url, method, headers.map { (name, value) -> RdCefHeader(name, value) })
}
