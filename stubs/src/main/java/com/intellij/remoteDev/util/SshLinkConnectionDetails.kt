// Stand-in for the host's details of an SSH join link: the IDE and project paths and the SSH host, port and user.
package com.intellij.remoteDev.util

class SshLinkConnectionDetails(
  val idePath: String,
  val projectPath: String,
  val host: String,
  val port: Int,
  val user: String,
) {
  fun toParams(): Map<String, String> =
    linkedMapOf("idePath" to idePath, "projectPath" to projectPath, "host" to host, "port" to port.toString(), "user" to user)
}
