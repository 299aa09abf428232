package com.jetbrains.rdserver.links

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger

/**
 * Holds the join links of this host, for whoever shows them to users.
 */
class LinkPublisher {
  /**
   * Volatile so readers on other threads see the latest pair; first is the HTTP link, second the
   * gateway link.
   */
  @Volatile
  var sshLinks: Pair<String, String>? = null
    private set

  fun publishSshLinks(httpLink: String, gatewayLink: String) {
    sshLinks = httpLink to gatewayLink
    logger.info("Published SSH links: $httpLink, $gatewayLink")
  }

  companion object {
    private val logger = Logger.getInstance(LinkPublisher::class.java)

    fun getInstance(): LinkPublisher = service()
  }
}
