// Stand-in for the host's builder of join links: the link parameters, URL-encoded after a base that a system property sets.
package com.intellij.remoteDev.util

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object RemoteDevProtocolUtil {
  @JvmStatic
  fun createHttpUrl(params: Map<String, String>): String =
    System.getProperty("remoteDev.httpLinkBase", "http://localhost/remote-dev") + "#" + query(params)

  @JvmStatic
  fun createGatewayUrl(params: Map<String, String>): String =
    System.getProperty("remoteDev.clientLinkBase", "remote-dev://connect") + "#" + query(params)

  private fun query(params: Map<String, String>): String =
    params.entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8) }
}
