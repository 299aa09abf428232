/*
 * Starts the IDE as an unattended remote-development host. The start-up hooks run the unattended
 * setup ahead of the platform's own. After the frame is created, the host parses its own command
 * line, initializes the unattended mode manager on a port and listen address, logs and prints
 * connection links, and then either opens the given project or postpones the welcome frame.
 * processExternalCommandLine returns a CliResult: exit code 0 triggers the onConnectionInitialized
 * hook, and any nonzero code makes openProjectIfNeeded schedule an application exit. Most messages
 * and option names come from decode, which reads a string table built once in the companion and
 * caches each decoded entry.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.featureStatistics.fusCollectors.LifecycleUsageTriggerCollector
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.ide.commandNameFromExtension
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.diagnostic.telemetry.impl.span
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ports.Port
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.PortDefaults
import com.jetbrains.rdserver.links.LinkPublisher
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import com.jetbrains.rdserver.unattendedHost.status.UnattendedHostRecentTrackingHelper

import io.opentelemetry.api.trace.StatusCode

import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.nio.file.Paths
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException

/**
 * Open so that subclasses can override isLegacy, the default port and onConnectionInitialized.
 * isHeadless is final and false, so no subclass can make this starter report headless.
 */
open class UnattendedHostStarter : IdeStarter() {
    /**
     * When a subclass returns true, start logs a warning built around the command name before the
     * unattended start-up runs.
     */
    protected open val isLegacy: Boolean
        get() = false

    final override val isHeadless: Boolean
        get() = false

    /**
     * The unattended pre-start step runs first, then the platform premain with the same arguments.
     */
    override fun premain(args: List<String>) {
        UnattendedStarterUtil.premain()

        super.premain(args)
    }

    override suspend fun start(args: List<String>) {
        // Each method declares its own Long key, but decode only receives key.toInt(), so only the
        // low 32 bits take part.
        val key = 98619158981505L
        if (isLegacy) {
            logger.warn(decode(1880068080 - 1961, -1880068080 - 1445, key.toInt()) + commandNameFromExtension +
                        decode(1880068080 - 1964, -1880068080 - 4086, key.toInt()))
        }
        // The unattended start-up receives the default port, the raw args and the shared option
        // set before super.start continues the platform start.
        UnattendedStarterUtil.start(getDefaultPort(), args, cliOptions)

        super.start(args)
    }

    /**
     * Fires appFrameCreated inside a telemetry span and records the IDE start on a separate
     * coroutine. It then runs the command line itself with no current directory.
     */
    override suspend fun openProjectIfNeeded(args: List<String>, app: Application, coroutineScope: CoroutineScope, publisher: AppLifecycleListener) {
        val key = 68227572398624L
        span(decode(-2016905160 + 8619, -2016905160 + 22404, key.toInt())) {
            publisher.appFrameCreated(args)
        }
        coroutineScope.launch {
            LifecycleUsageTriggerCollector.onIdeStart()
        }

        val cliResult = processExternalCommandLine(args, null)
        // The !! requires the manager to hold a direct link here. The link reaches the hook only
        // when the command line succeeded with exit code 0.
        val tcpLink = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink()!!
        if (cliResult.exitCode == 0) {
            onConnectionInitialized(application.lifetime, tcpLink)
        }

        if (cliResult.message != null) {
            logger.info(cliResult.message)
            println(cliResult.message)
        }
        // Any nonzero code, such as 3 from reportStartupException, exits the application later on
        // the event queue, after the message has been logged and printed.
        if (cliResult.exitCode != 0) {
            application.invokeLater {
                application.exit(true, true, false)
            }
        }
    }

    override val canProcessExternalCommandLine: Boolean
        get() = true

    /**
     * Used by start and as the fallback when 'p' is absent, so an override changes both places.
     */
    open fun getDefaultPort(): Port = PortDefaults.DEFAULT

    /**
     * Parses the options, initializes the unattended session inside a span, prints the links, then
     * handles the flag dialog and project opening, returning CliResult.OK only if every step
     * succeeds.
     */
    override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
        val key = 46297202828394L

        // Shared by both initialization try blocks. It prints the message and stack trace to
        // stderr between two fixed lines, logs the throwable and returns exit code 3 with the
        // combined text as the result message.
        fun reportStartupException(e: Throwable): CliResult {
            val reportKey = 6377083805190L
            val message = e.message
            val s = e.stackTraceToString()
            val exMessage = decode(942655440 - 18907, 942655440 - 24088, reportKey.toInt()) + message +
                            decode(942655440 - 18908, -942655440 + 38373, reportKey.toInt()) + s

            System.err.println(decode(942655440 - 18905, -942655440 + 41021, reportKey.toInt()))
            System.err.println(exMessage)
            System.err.println(decode(942655440 - 18906, -942655440 + 26998, reportKey.toInt()))

            logStartupException(e)

            return CliResult(3, exMessage)
        }

        // A ParseException ends processing at once with the help text, before any unattended state
        // is touched.
        val clRes = try {
            val cmdRes = DefaultParser()
            cmdRes.parse(cliOptions, args.toTypedArray())
        } catch (e: ParseException) {
            return printHelpAndExitWithError(decode(-1750308780 - 41129, -1750308780 - 32922, key.toInt()), cliOptions)
        }
        @Suppress("CascadeIf")
        if (clRes.hasOption(decode(-1750308780 - 41130, -1750308780 - 57766, key.toInt()))) {
            return printHelpAndExitWithError(decode(-1750308780 - 41135, -1750308780 - 54784, key.toInt()), cliOptions)
        } else {
            logger.info(decode(-1750308780 - 41136, 1750308780 + 52623, key.toInt()))
        }

        // Actually unattended mode initialization
        val manager = UnattendedModeManagerImpl.getInstance()

        // Initialize args
        val port = clRes.getOptionValue('p')?.let { FixedPort(it.toInt()) } ?: getDefaultPort()
        // Without 'l', listenAddress stays null. A given host name is resolved here, so an unknown
        // one throws UnknownHostException. The 'p' value above is parsed with toInt, so
        // non-numeric text throws NumberFormatException.
        val listenAddress = clRes.getOptionValue('l')?.let { InetAddress.getByName(it) }

        // Collect warnings for the printed links
        val error = mutableListOf<String>()
        // Host and user detection do not fail start-up; their notes are collected in error and
        // printed next to the links.
        val linkHost = getSshLinkHost(clRes)
        linkHost.error?.let { error.add(it) }

        val linkUserName = getSshLinkUser(clRes)
        linkUserName.error?.let { error.add(it) }

        // A missing value falls back to port 22 and adds a warning. A present value is parsed as
        // an int, so text that is not a number throws NumberFormatException.
        val linkPort = if (clRes.getOptionValue(decode(-1750308780 - 41133, 1750308780 + 50868, key.toInt()))?.toInt() == null) {
            val linkPortError = decode(-1750308780 - 41134, 1750308780 + 40440, key.toInt())
            logger.trace(linkPortError)
            error.add(linkPortError)
            22
        } else {
            clRes.getOptionValue(decode(-1750308780 - 41139, 1750308780 + 54342, key.toInt()))?.toInt()!!
        }
        // Positional args [x, /work/app] have size 2, so the project is opened unless the flag is
        // set; [x] alone has size 1 and leaves noProjectOpen true.
        val noProjectOpen =
            clRes.hasOption(decode(-1750308780 - 41140, 1750308780 + 33990, key.toInt())) || clRes.args.size <= 1
        // error() throws IllegalStateException, so a fourth positional argument stops processing
        // before the session starts.
        if (clRes.args.size > 3) {
            error(decode(-1750308780 - 41137, 1750308780 + 49582, key.toInt()))
        }
        // Relative paths are resolved against the process working directory; a missing argument
        // stays null.
        val pathToProject = clRes.args.getOrNull(1).ensureAbsolutePath()
        val pathToLauncher = clRes.args.getOrNull(2).ensureAbsolutePath()

        // Start actual unattended session
        @Suppress("UnstableApiUsage")
        val tracer = TelemetryManager.getTracer(RDCT)
        // The span covers manager initialization and link output and is made current so nested
        // work attaches to it.
        val startInitSpan = tracer.spanBuilder(decode(-1750308780 - 41112, 1750308780 + 32826, key.toInt())).startSpan()
        try {
            startInitSpan.makeCurrent().use {
                // A failure here returns exit code 3 from inside the use block; the finally below
                // still ends the span.
                val details = try {
                    manager.initUnattendedMode(listenAddress, port)
                } catch (e: Throwable) {
                    return reportStartupException(e)
                }
                // The process id goes both to stdout and to the log.
                val pid = ProcessHandle.current().pid()
                println(decode(-1750308780 - 41115, -1750308780 - 51231, key.toInt()) + pid)
                logger.info(decode(-1750308780 - 41116, -1750308780 - 33533, key.toInt()) + pid)

                logger.info(decode(-1750308780 - 41113, -1750308780 - 57614, key.toInt()) + details.address.second)
                // The join token grants access to the session, so its value is kept out of the log
                logger.info(decode(-1750308780 - 41114, 1750308780 + 28861, key.toInt()) + "***")

                // The direct link is always printed, while the SSH links are built only when a
                // project path was given.
                val tcpLink = manager.remoteDevDirectLink()!!
                logger.info(decode(-1750308780 - 41119, 1750308780 + 34641, key.toInt()) + tcpLink)
                val homePath = PathManager.getHomePath()
                logger.info(decode(-1750308780 - 41117, -1750308780 - 36501, key.toInt()) + homePath)
                if (pathToProject != null) {
                    logger.info(decode(-1750308780 - 41118, 1750308780 + 37777, key.toInt()) + pathToProject)

                    // The IDE home, project path, host, port and user form one parameter set,
                    // which yields both the HTTP URL and the gateway URL.
                    val params = SshLinkConnectionDetails(homePath, pathToProject, linkHost.value, linkPort, linkUserName.value)
                    val urlLink = RemoteDevProtocolUtil.createHttpUrl(params.toParams())
                    logger.info(decode(-1750308780 - 41123, 1750308780 + 47280, key.toInt()) + urlLink)
                    val gatewayLink = RemoteDevProtocolUtil.createGatewayUrl(params.toParams())
                    logger.info(decode(-1750308780 - 41124, -1750308780 - 52876, key.toInt()) + gatewayLink)

                    // Publish the links
                    LinkPublisher.getInstance().publishSshLinks(urlLink, gatewayLink)

                    // Warnings gathered during host, user and port detection are printed together
                    // with the links.
                    prettyPrintLinks(tcpLink, urlLink, gatewayLink, error)
                } else {
                    logger.info(decode(-1750308780 - 41121, 1750308780 + 44468, key.toInt()))
                    prettyPrintLinks(tcpLink, null, null, error)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            startInitSpan.setStatus(StatusCode.ERROR)
            throw e
        } finally {
            startInitSpan.end()
        }

        // Failures from here on, including project opening, go through reportStartupException and
        // give exit code 3.
        try {
            // The flag value is obtained through a reflectively resolved call
            val flagArguments = ReflectiveCalls.packArguments(decode(-1750308780 - 41122, 1750308780 + 46611, key.toInt()))
            val flagMethod = ReflectiveCalls.resolveMethod(2777874691234145687L, key)
            val flagValue = try {
                flagMethod.invoke(null, *flagArguments) as String?
            } catch (e: InvocationTargetException) {
                // Unwrapping the target exception lets the outer handler report the real cause
                // rather than the reflection wrapper.
                throw e.targetException
            }
            // Only a value that toBooleanWithNumerics maps to true shows the dialog; false or null
            // results skip it.
            if (UnattendedModeManagerImpl.toBooleanWithNumerics(flagValue) == true) {
                // invokeAndWait holds this thread until the dialog call returns on the event
                // thread, so project handling happens only afterwards.
                application.invokeAndWait {
                    val dialogKey = 63988304257182L
                    MessagesService.getInstance().showMessageDialog(
                        project = null,
                        message = decode(-1881509850 + 21306, -1881509850 + 25308, dialogKey.toInt()),
                        title = decode(-1881509850 + 21309, 1881509850 - 11744, dialogKey.toInt()),
                        options = arrayOf(decode(-1881509850 + 21307, 1881509850 - 11032, dialogKey.toInt())),
                        icon = null,
                        doNotAskOption = null
                    )
                }
            }

            // With the flag set or no project path, the welcome frame is postponed on the event
            // thread and no project is opened.
            if (noProjectOpen || pathToProject == null) {
                application.invokeLater {
                    LuxHostService.getInstance().postponeWelcomeFrameShowing()
                }
            } else {
                // Status renewal starts before the project opens. The launcher path, which may be
                // null, is then stored on the project under the unattended link key.
                UnattendedHostRecentTrackingHelper.startCommonStatusRenewal()
                val project = manager.openProject(pathToProject)
                project.putUserData(UnattendedModeManagerImpl.UNATTENDED_HOST_PROJECT_LINK_KEY, pathToLauncher)
                logger.info(decode(-1750308780 - 41159, 1750308780 + 40048, key.toInt()) + pathToProject +
                            decode(-1750308780 - 41160, 1750308780 + 45914, key.toInt()) + project.basePath)
            }
        } catch (e: Throwable) {
            return reportStartupException(e)
        }

        return CliResult.OK
    }

    // Hook for subclasses; does nothing by default
    protected open fun onConnectionInitialized(lifetime: Lifetime, tcpLink: String) {
    }

    /**
     * An explicit option value is returned as given, with no warning. Otherwise the host is
     * detected and a note naming it is returned as the warning. IllegalStateException is logged as
     * a warning and any other throwable as an error; both leave the fallback value and no warning.
     */
    private fun getSshLinkHost(cliResult: CommandLine): OptionWithError {
        val key = 118853631750050L
        var value: String? = cliResult.getOptionValue(decode(998229120 + 1984, 998229120 + 2708, key.toInt()))
        if (value != null) {
            return OptionWithError(value)
        }
        var error: String? = null
        try {
            value = getSshHostAddress()
            val detected = decode(998229120 + 1987, -998229120 + 5204, key.toInt()) + value +
                           decode(998229120 + 1986, -998229120 + 10994, key.toInt())
            error = detected
            logger.trace(error)
        } catch (e: IllegalStateException) {
            logger.warn(decode(998229120 + 1997, 998229120 - 8882, key.toInt()) + e.message)
        } catch (e: Throwable) {
            logger.error(decode(998229120 + 1996, 998229120 - 4034, key.toInt()), e)
        }
        return OptionWithError(value ?: decode(998229120 + 1999, -998229120 + 381, key.toInt()), error)
    }

    /**
     * Follows getSshLinkHost step for step, with getUserName as the detector and its own option
     * and fallback.
     */
    private fun getSshLinkUser(cliResult: CommandLine): OptionWithError {
        val key = 82320006210544L
        var value: String? = cliResult.getOptionValue(decode(1631952570 - 7838, 1631952570 + 23856, key.toInt()))
        if (value != null) {
            return OptionWithError(value)
        }
        var error: String? = null
        try {
            value = getUserName()
            val detected = decode(1631952570 - 7839, 1631952570 + 3539, key.toInt()) + value +
                           decode(1631952570 - 7840, 1631952570 + 4120, key.toInt())
            error = detected
            logger.trace(error)
        } catch (e: IllegalStateException) {
            logger.warn(decode(1631952570 - 7841, 1631952570 + 8272, key.toInt()) + e.message)
        } catch (e: Throwable) {
            logger.error(decode(1631952570 - 7842, -1631952570 - 5209, key.toInt()), e)
        }
        return OptionWithError(value ?: decode(1631952570 - 7859, 1631952570 + 702, key.toInt()), error)
    }

    /**
     * Cancellation and control-flow exceptions are logged as errors with a fixed message and
     * without the throwable. Everything else is logged with its stack trace.
     */
    private fun logStartupException(t: Throwable) {
        val key = 5633067387864L
        if (t is ProcessCanceledException) {
            logger.error(decode(1929743610 - 42188, -1929743610 + 37220, key.toInt()))
            return
        }
        if (t is ControlFlowException) {
            logger.error(decode(1929743610 - 42189, -1929743610 + 61178, key.toInt()))
            return
        }
        logger.error(decode(1929743610 - 42190, 1929743610 - 65310, key.toInt()), t)
    }

    companion object {
        private const val RENEW_TIMEOUT = 5 * 60 * 1000L

        /**
         * The companion initializes fields in declaration order. cliPrefix and
         * canonicalCommandName call decode, which reads both tables, so these two fields must stay
         * above them.
         */
        private val encodedStrings: Array<String?> = unpackStrings()
        /**
         * One cache slot per encoded entry; a null slot means that entry has not been decoded yet.
         */
        private val decodedStrings: Array<String?> = arrayOfNulls(62)

        @JvmStatic
        protected val logger: Logger = Logger.getInstance(UnattendedHostStarter::class.java)

        @JvmField
        val cliPrefix: String = decode(1971039895, -1971057031, 36208898231660L.toInt())

        @JvmField
        val canonicalCommandName: String = decode(1971039894, -1971042985, 36208898231660L.toInt())

        /**
         * Shared by start and processExternalCommandLine so both parse against the same option
         * set.
         */
        val cliOptions: Options = buildNoLobbyStarterCliOptions()

        /**
         * A string that is not a valid path throws InvalidPathException from Paths.get.
         */
        private fun String?.ensureAbsolutePath(): String? {
            if (this == null) return null
            return Paths.get(this).toAbsolutePath().toString()
        }

        // Rebuilds the table of encoded strings from its two packed segments
        private fun unpackStrings(): Array<String?> {
            val table = arrayOfNulls<String>(62)
            // The count returned by the first segment becomes the start index of the second, so
            // entries fill the 62-slot table without gaps.
            val count = unpackSegment("", 4, 61, table, 0)
            unpackSegment("", 43, 5, table, count)
            return table
        }

        // Each chunk after the first is preceded by a character holding its length
        private fun unpackSegment(data: String, firstLength: Int, seed: Int, table: Array<String?>, start: Int): Int {
            // Each chunk character is XORed with the seed combined with a position mask and then
            // interned into the next slot. The loop returns the next free slot once the position
            // reaches the end of data.
            var count = start
            var length = firstLength
            var position = -1
            while (true) {
                position++
                val chars = data.substring(position, position + length).toCharArray()
                var index = 0
                do {
                    chars[index] = (chars[index].code xor (seed xor segmentMask(index))).toChar()
                    index++
                } while (index < chars.size)
                table[count++] = String(chars).intern()
                position += length
                if (position >= data.length) {
                    return count
                }
                length = data[position].code
            }
        }

        /**
         * The mask repeats every seven characters, so index 9 takes the same constant as index 2.
         */
        private fun segmentMask(index: Int): Int = when (index % 7) {
            0 -> 18
            1 -> 8
            2 -> 12
            3 -> 107
            4 -> 71
            5 -> 61
            else -> 25
        }

        /**
         * 256 entries, one per value of a character's low byte. decode uses the first encoded
         * character to pick the shift subtracted from both keys.
         */
        private val SUBSTITUTION = intArrayOf(
            179, 168, 19, 33, 40, 57, 38, 231, 103, 118,
            138, 162, 79, 102, 87, 12, 236, 62, 243, 147,
            106, 98, 35, 99, 250, 189, 69, 251, 34, 32,
            100, 77, 121, 123, 234, 1, 151, 158, 61, 108,
            78, 116, 13, 68, 181, 101, 60, 111, 139, 136,
            29, 89, 165, 249, 4, 133, 177, 195, 248, 66,
            95, 134, 204, 41, 72, 167, 59, 190, 148, 64,
            125, 88, 202, 0, 239, 112, 94, 194, 23, 17,
            75, 220, 91, 44, 182, 191, 122, 26, 216, 198,
            49, 110, 203, 65, 201, 199, 70, 208, 144, 10,
            149, 223, 3, 180, 127, 126, 15, 81, 159, 129,
            31, 154, 140, 71, 105, 90, 207, 205, 45, 187,
            164, 200, 8, 196, 233, 197, 145, 193, 155, 115,
            184, 150, 39, 130, 55, 48, 153, 174, 226, 176,
            137, 104, 93, 242, 18, 5, 163, 36, 146, 246,
            192, 254, 218, 67, 11, 172, 166, 85, 241, 73,
            37, 252, 132, 109, 213, 47, 119, 54, 120, 28,
            84, 96, 228, 58, 222, 42, 171, 50, 244, 232,
            30, 247, 157, 186, 27, 107, 25, 143, 245, 63,
            219, 74, 131, 80, 6, 24, 170, 212, 92, 206,
            240, 113, 255, 128, 86, 188, 22, 235, 46, 82,
            161, 142, 230, 221, 16, 238, 20, 43, 117, 7,
            225, 215, 253, 2, 160, 135, 224, 173, 210, 209,
            183, 51, 227, 97, 152, 56, 229, 156, 237, 169,
            114, 52, 178, 9, 21, 185, 124, 217, 83, 53,
            76, 14, 214, 175, 211, 141
        )

        // Decodes one entry of the encoded string table and caches the result
        private fun decode(selector: Int, seed: Int, key: Int): String {
            // Only the low 16 bits of the combined value pick the slot, and the result must be
            // below 62 or the array access throws.
            val slot = (selector xor key xor 0xffffe3c7.toInt()) and 0xffff
            // Each slot is decoded once; later calls return the cached interned string.
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                val shift = SUBSTITUTION[chars[0].code and 0xff]
                val mixed = seed xor key
                // Both keys wrap into 0 to 255: a low byte of 10 with a shift of 30 gives -20,
                // which becomes 236.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The odd key is taken from bits 8 to 15 of the mixed value.
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions keep separate running keys. After each character, its key
                // is rotated right by three bits within a byte and XORed with the decoded code, so
                // each output depends on earlier ones of the same parity. A key of 1 rotates to
                // 32, and with a decoded code of 65 it becomes 97.
                for (index in chars.indices) {
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                    } else {
                        chars[index] = (chars[index].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
