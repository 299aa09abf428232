package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerEx
import com.intellij.openapi.util.Key
import com.jetbrains.rdserver.ports.Port
import com.jetbrains.rdserver.unattendedHost.UnattendedHostUiDiagnosticsService
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Path
import java.security.SecureRandom
import java.util.Base64

/**
 * Runs this IDE as a host that clients join with no one at the machine: listens for them and makes the join link.
 */
class UnattendedModeManagerImpl : Disposable {
  class Details(val address: Pair<InetAddress, Int>, val joinToken: String)

  @Volatile
  var isUnattendedMode = false
    private set

  private var serverSocket: ServerSocket? = null
  private var details: Details? = null

  fun setUnattendedMode(value: Boolean) {
    isUnattendedMode = value
    if (value) {
      UnattendedHostUiDiagnosticsService.getInstance().register()
    }
  }

  /** Listens on [listenAddress] (this machine's loopback when null) and [port]; later calls return the first details. */
  @Synchronized
  fun initUnattendedMode(listenAddress: InetAddress?, port: Port): Details {
    // Synchronized with this early return, so concurrent calls bind a single socket and later
    // arguments are ignored.
    details?.let { return it }
    val address = listenAddress ?: InetAddress.getLoopbackAddress()
    // Backlog 50. The real port is read back from localPort, which matters when port 0 lets the
    // system choose.
    val socket = ServerSocket(port.number, 50, address)
    serverSocket = socket
    // 32 random bytes give a 43-character URL-safe token, since padding is dropped.
    val token = ByteArray(32).also { SecureRandom().nextBytes(it) }
    return Details(address to socket.localPort, Base64.getUrlEncoder().withoutPadding().encodeToString(token)).also { details = it }
  }

  /** The link a client joins with directly over TCP; null before [initUnattendedMode]. */
  fun remoteDevDirectLink(): String? = details?.let {
    URI("tcp", null, it.address.first.hostAddress, it.address.second, "/", null, "jt=${it.joinToken}").toString()
  }

  suspend fun openProject(path: String): Project = ProjectManagerEx.getInstanceEx().openProject(Path.of(path))

  @Synchronized
  override fun dispose() {
    // Closes the listener; the stored details are kept.
    serverSocket?.close()
  }

  companion object {
    val UNATTENDED_HOST_PROJECT_LINK_KEY: Key<String?> = Key.create("unattended.host.project.launcher.link")

    /** No one at the machine can confirm that a project is trusted; the system property `unattended.trust.all.projects` decides. */
    val shouldTrustAllProjects: Boolean
      get() = toBooleanWithNumerics(System.getProperty("unattended.trust.all.projects")) ?: false

    fun getInstance(): UnattendedModeManagerImpl = service()

    /** true/1 and false/0 in any case; anything else is null. */
    fun toBooleanWithNumerics(value: String?): Boolean? = when (value?.trim()?.lowercase()) {
      "true", "1" -> true
      "false", "0" -> false
      else -> null
    }
  }
}
