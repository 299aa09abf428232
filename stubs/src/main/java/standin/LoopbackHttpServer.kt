// Stand-in support for the web services of other makers' sites: starts an HTTP server on this machine's loopback address.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/** Starts a server on the loopback address at [port] (any free one when 0) that answers each request with [respond]. */
fun startLoopbackHttpServer(port: Int, respond: (HttpExchange) -> Unit): HttpServer =
  HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
    createContext("/") { exchange ->
      try {
        respond(exchange)
      }
      finally {
        exchange.close()
      }
    }
    start()
  }
