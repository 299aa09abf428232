/*
 * Command-line helpers for starting the unattended host: the option set, a usage printer that
 * returns a failing CliResult, readers of the SSH server address and user name, and a framed
 * printout of the join links. OptionWithError pairs a value with an optional warning for the case
 * where the value was detected rather than given.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import org.apache.commons.cli.HelpFormatter
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import java.io.PrintWriter
import java.io.StringWriter

/**
 * A value read from the command line or detected, with the warning to print when it was detected.
 */
data class OptionWithError(val value: String, val error: String? = null)

/**
 * Only port, listen and help have one-letter forms; the SSH link options and no-project are
 * long-only. Values arrive as strings and nothing here parses them.
 */
internal fun buildNoLobbyStarterCliOptions(): Options = Options().apply {
  addOption(Option.builder("p").longOpt("port").hasArg().argName("port").desc("Port to listen on for clients").build())
  addOption(Option.builder("l").longOpt("listen").hasArg().argName("address").desc("Address to listen on for clients").build())
  addOption(Option.builder("h").longOpt("help").desc("Print this help").build())
  addOption(Option.builder().longOpt("ssh-link-host").hasArg().argName("host").desc("Host in the SSH join links").build())
  addOption(Option.builder().longOpt("ssh-link-user").hasArg().argName("user").desc("User in the SSH join links").build())
  addOption(Option.builder().longOpt("ssh-link-port").hasArg().argName("port").desc("SSH port in the join links").build())
  addOption(Option.builder().longOpt("no-project").desc("Start without opening a project").build())
}

internal fun printHelpAndExitWithError(message: String, options: Options): CliResult {
  val usage = StringWriter()
  // Renders the usage 100 characters wide, with left pad 2 and description pad 4, into a string
  // first so that it prints to stderr after the message.
  HelpFormatter().printHelp(PrintWriter(usage), 100, "<command> [options] [projectPath [launcherPath]]", null, options, 2, 4, null)
  System.err.println(message)
  System.err.print(usage)
  // Always exit code 1, carrying the same message that went to stderr.
  return CliResult(1, message)
}

/** The address clients reach this machine at over SSH, from the SSH session this IDE was started in. */
internal fun getSshHostAddress(): String {
  val connection = System.getenv("SSH_CONNECTION") ?: error("SSH_CONNECTION is not set")
  return connection.trim().split(Regex("\\s+")).getOrNull(2) ?: error("SSH_CONNECTION has no server address: $connection")
}

/**
 * A missing or blank user.name fails rather than yielding an empty user.
 */
internal fun getUserName(): String =
  System.getProperty("user.name")?.takeIf { it.isNotBlank() } ?: error("The user name is unknown")

internal fun prettyPrintLinks(tcpLink: String, httpLink: String?, gatewayLink: String?, warnings: List<String>) {
  val lines = buildList {
    add("Join link: $tcpLink")
    httpLink?.let { add("Http link: $it") }
    gatewayLink?.let { add("Client link: $it") }
    warnings.forEach { add("Warning: $it") }
  }
  // The star rule is as long as the longest line; lines of 20 and 31 characters give 31 stars
  // above and below. The join-link line is always present, so maxOf never sees an empty list.
  val rule = "*".repeat(lines.maxOf { it.length })
  println(rule)
  lines.forEach(::println)
  println(rule)
}
