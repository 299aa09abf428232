/*
 * Prepares and launches the unattended remote development host. premain decides whether the new UI
 * should be forced for this session and switches the manager into unattended mode. start then
 * applies the initial configuration, optionally runs a step on the EDT, parses the port and
 * listen-address options, records restart arguments and initializes the manager inside a telemetry
 * span. Log text, option names and reflective arguments are produced at run time by decodeString,
 * which reads a table built at object initialization and caches each result by index. The
 * needsToStoreNewUiInStart flag is set by premain and read by start, so premain has to run first
 * for it to matter.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.Port
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import io.opentelemetry.api.trace.StatusCode
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.InetAddress
import java.nio.file.Files
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

object UnattendedStarterUtil {
  // Per-position masks used when unpacking the string table
  private val tableMasks = intArrayOf(121, 83, 54, 81, 6, 32, 23)

  // Key offsets selected by the first character of a table entry
  private val entryKeys = intArrayOf(
    253, 17, 132, 30, 231, 255, 254, 18, 208, 194, 181, 196, 126, 65, 155, 165,
    115, 48, 215, 221, 232, 250, 158, 183, 2, 47, 23, 131, 168, 104, 93, 83,
    99, 202, 225, 16, 119, 189, 240, 166, 152, 71, 72, 51, 223, 118, 227, 43,
    13, 101, 163, 89, 57, 103, 64, 0, 236, 98, 170, 53, 211, 46, 209, 206,
    129, 81, 5, 114, 190, 157, 70, 35, 87, 62, 161, 91, 178, 128, 90, 242,
    226, 136, 216, 137, 80, 146, 167, 14, 184, 97, 107, 67, 228, 147, 122, 92,
    37, 134, 44, 78, 185, 212, 130, 176, 160, 27, 174, 133, 246, 193, 113, 63,
    42, 66, 234, 22, 187, 31, 76, 198, 230, 112, 68, 204, 108, 111, 54, 50,
    56, 121, 243, 199, 145, 156, 239, 127, 237, 143, 252, 138, 135, 19, 36, 180,
    200, 214, 150, 59, 179, 10, 148, 40, 142, 1, 110, 222, 79, 84, 182, 186,
    175, 197, 106, 82, 6, 153, 229, 151, 94, 244, 241, 58, 29, 73, 102, 191,
    207, 34, 245, 210, 15, 3, 173, 233, 69, 109, 235, 49, 205, 172, 45, 41,
    140, 171, 219, 117, 125, 26, 159, 247, 169, 25, 162, 85, 77, 188, 149, 201,
    144, 213, 52, 249, 248, 20, 95, 141, 32, 61, 120, 192, 177, 9, 55, 218,
    139, 220, 100, 39, 164, 60, 96, 238, 4, 116, 21, 123, 124, 12, 88, 75,
    105, 38, 28, 203, 33, 217, 224, 86, 74, 7, 8, 154, 24, 11, 251, 195
  )

  /**
   * Filled during object initialization, so this declaration must stay below tableMasks, which
   * unpackSegment reads while it runs.
   */
  private val encodedStrings: Array<String?> = unpackStringTable()

  /**
   * Shares indexes with encodedStrings; any id that maps to an index of 32 or more throws when it
   * is looked up.
   */
  private val decodedStrings = arrayOfNulls<String>(32)

  /**
   * Becomes true only when premain applies a UI override; start checks it to decide whether to run
   * the EDT step.
   */
  internal var needsToStoreNewUiInStart = false

  private val logger = Logger.getInstance(UnattendedStarterUtil::class.java)

  internal fun premain() {
    val stringKey = 71179067393248L
    // Call target is resolved at run time
    val propertyArgs = ReflectiveCalls.packArguments(decodeString(1425578058, 1425584083, stringKey.toInt()))
    val readProperty: Method = ReflectiveCalls.lookupMethod(434198205263775005L, stringKey)
    val rdhostNewUi = try {
      readProperty.invoke(null, *propertyArgs) as String?
    }
    catch (e: InvocationTargetException) {
      // Unwraps the reflection wrapper so callers see the exception the invoked method threw.
      throw e.targetException
    }
    // A null result means the property value decided nothing, and the check on the config file
    // below applies.
    var isNewUi: Boolean? = UnattendedModeManagerImpl.Companion.toBooleanWithNumerics(rdhostNewUi)
    if (isNewUi != null) {
      logger.info(decodeString(1425578059, -1425584209, stringKey.toInt()) + isNewUi +
                  decodeString(1425578056, 1425586246, stringKey.toInt()))
    }
    else {
      val configFile = PathManager.getConfigDir().resolve(decodeString(1425578057, -1425591010, stringKey.toInt()))
      // If the file exists, isNewUi stays null and no override is applied.
      if (!Files.exists(configFile)) {
        logger.info(decodeString(1425578063, 1425596952, stringKey.toInt()))
        //By default, use new UI in unattended mode
        isNewUi = true
      }
    }
    // An override applies only when it changes something: for example, isNewUi true while the
    // current UI is not new triggers it, but true against true does not.
    if (isNewUi != null && isNewUi != ExperimentalUI.isNewUI()) {
      NewUiValue.overrideNewUiForOneRemDevSession(isNewUi)
      needsToStoreNewUiInStart = true
    }
    // Runs on every path, whatever the UI decision was.
    UnattendedModeManagerImpl.getInstance().setUnattendedMode(true)
  }

  private fun setupInitialConfiguration() {
    val stringKey = 10046675877554L
    logger.info(decodeString(-747347426, -747352127, stringKey.toInt()))

    // The same reflective target is invoked up to three times with different argument pairs. The
    // trust call, when enabled, always comes before the other two.
    if (UnattendedModeManagerImpl.shouldTrustAllProjects) {
      val trustArgs = ReflectiveCalls.packArguments(decodeString(-747347425, -747368802, stringKey.toInt()),
                                                    decodeString(-747347440, 747363124, stringKey.toInt()))
      try {
        ReflectiveCalls.lookupMethod(-321541380042819588L, stringKey).invoke(null, *trustArgs)
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }
    val firstArgs = ReflectiveCalls.packArguments(decodeString(-747347439, -747362416, stringKey.toInt()),
                                                  decodeString(-747347438, -747346094, stringKey.toInt()))
    try {
      ReflectiveCalls.lookupMethod(-321541380042819588L, stringKey).invoke(null, *firstArgs)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    val secondArgs = ReflectiveCalls.packArguments(decodeString(-747347437, 747372339, stringKey.toInt()),
                                                   decodeString(-747347436, -747368004, stringKey.toInt()))
    try {
      ReflectiveCalls.lookupMethod(-321541380042819588L, stringKey).invoke(null, *secondArgs)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  internal fun stripRemoteDevArguments(args: List<String>): Array<String> {
    val parser = DefaultParser()
    val options = UnattendedStarterUtil.buildCommonRemoteModeCliOptions()

    // Passing true makes parsing stop at the first token it does not recognize, so only the
    // leading -p and -l options and their values are removed. For example, ["-p", "5990", "proj"]
    // becomes ["proj"].
    return parser.parse(options, args.toTypedArray(), true).args
  }

  internal suspend fun start(
    defaultPort: Port,
    args: List<String>,
    overrideOptionSet: Options? = null
  ) {
    val stringKey = 21695292111109L
    if (application.isHeadlessEnvironment) {
      IconManager.activate(null)
    }
    // Configuration comes before the path check, and both come before any argument parsing.
    UnattendedStarterUtil.setupInitialConfiguration()
    CustomInstallPathHelper.checkPath()

    fun startUnattendedMode() {
      val parser = DefaultParser()
      val options = overrideOptionSet ?: buildCommonRemoteModeCliOptions()

      // Stopping at non-options is allowed only with the default option set; with an override set,
      // commons-cli rejects unknown options with a parse exception.
      val line = parser.parse(options, args.toTypedArray(), overrideOptionSet == null)
      val portArgument = line.getOptionValue('p')
      // "-p 5990" yields FixedPort(5990), while a value that is not a number throws
      // NumberFormatException. With no -p, defaultPort is used.
      val port = portArgument?.let { FixedPort(it.toInt()) } ?: defaultPort
      // Stays null when -l is absent; otherwise the value may be a literal address or a name that
      // gets resolved.
      val host = line.getOptionValue('l')?.let { InetAddress.getByName(it) }


      // One fixed entry comes first, then a flag-and-value pair for each of -l and -p that was
      // given, so a restart reuses the same address and port.
      val arguments = mutableListOf(decodeString(-1412274753, 1412282581, stringKey.toInt()))
      line.getOptionValue('l')?.let {
        arguments.addAll(listOf(decodeString(-1412274754, -1412272593, stringKey.toInt()), it))
      }
      line.getOptionValue('p')?.let {
        arguments.addAll(listOf(decodeString(-1412274755, -1412297200, stringKey.toInt()), it))
      }
      Restarter.setMainAppArgs(arguments)



      val span = TelemetryManager.getTracer(RDCT)
        .spanBuilder(decodeString(-1412274756, -1412300486, stringKey.toInt())).startSpan()
      // Cancellation is rethrown without marking the span; any other failure marks it ERROR before
      // rethrowing. The span is ended on every path.
      try {
        span.makeCurrent().use {
          UnattendedModeManagerImpl.getInstance().initUnattendedMode(host, port)
          // Throws NullPointerException if initialization produced no link, and that failure is
          // recorded on the span.
          val directLink = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink()!!
          // The link goes both to standard output and to the log.
          println(decodeString(-1412274759, 1412287962, stringKey.toInt()) + directLink)
          logger.info(decodeString(-1412274760, -1412272631, stringKey.toInt()) + directLink)
        }
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        span.setStatus(StatusCode.ERROR)
        throw e
      }
      finally {
        span.end()
      }
    }

    if (needsToStoreNewUiInStart) {
      // withContext suspends until the step finishes on the EDT, with any modality, so it
      // completes before startUnattendedMode begins.
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement(), UnattendedStarterUtilStartClosure2())
    }
    startUnattendedMode()

  }

  internal fun buildCommonRemoteModeCliOptions(): Options {
    val stringKey = 135379274305520L
    // Registers the short options "p" and "l". Each takes one argument, and its long name,
    // description and argument name are decoded at run time.
    return Options().apply {
      addOption(Option.builder("p").longOpt(decodeString(-1905159357, -1905140688, stringKey.toInt()))
        .desc(decodeString(-1905159360, -1905137182, stringKey.toInt())).hasArg()
        .argName(decodeString(-1905159359, -1905154093, stringKey.toInt())).build())
      addOption(Option.builder("l").longOpt(decodeString(-1905159354, 1905140499, stringKey.toInt()))
        .desc(decodeString(-1905159353, 1905163109, stringKey.toInt())).hasArg()
        .argName(decodeString(-1905159356, -1905146750, stringKey.toInt())).build())
    }
  }

  // Builds the encoded string table from two packed segments
  private fun unpackStringTable(): Array<String?> {
    val strings = arrayOfNulls<String>(32)
    // The second segment starts at the slot after the last one the first segment filled.
    val count = unpackSegment("", 25, 1, strings, 0)
    unpackSegment("", 4, 33, strings, count)
    return strings
  }

  // Each chunk is preceded by its length; the first chunk's length is given
  private fun unpackSegment(packed: String, firstLength: Int, mask: Int, target: Array<String?>, start: Int): Int {
    var count = start
    var position = -1
    var length = firstLength
    do {
      // position starts at -1, so the first chunk begins at 0. After that, this step skips the
      // length character that precedes each later chunk.
      position++
      val chars = packed.substring(position, position + length).toCharArray()
      var index = 0
      do {
        // The key combines the segment mask with tableMasks cycled by the index within the chunk,
        // so index 8 uses tableMasks[1].
        chars[index] = (chars[index].code xor (mask xor tableMasks[index % 7])).toChar()
        index++
      }
      while (index < chars.size)
      target[count++] = String(chars).intern()
      position += length
      if (position < packed.length) {
        // For example, with a first length of 3, the chunk covers 0..2, the character at 3 gives
        // the next length, and the next chunk starts at 4.
        length = packed[position].code
      }
    }
    while (position < packed.length)
    return count
  }

  // Decodes and caches an entry of the string table
  private fun decodeString(id: Int, seed: Int, key: Int): String {
    // Only the low 16 bits select the slot, so different ids can map to the same cached entry.
    val index = (id xor key xor 0xffff9caa.toInt()) and 0xffff
    if (decodedStrings[index] == null) {
      val chars = encodedStrings[index]!!.toCharArray()
      // The low byte of the first encoded character chooses the offset that is subtracted from
      // both starting keys.
      val offset = entryKeys[chars[0].code and 0xff]
      val mixed = seed xor key
      // Built from the low byte of seed xor key, less the offset and wrapped into 0..255. For
      // example, a low byte of 10 with an offset of 17 gives -7, which becomes 249.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      // Uses the second byte of the mixed value, wrapped the same way.
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        // Characters at even and odd positions use separate keys. After each character, its key is
        // rotated right by 3 within 8 bits and XORed with the decoded character, so every key
        // depends on the characters already decoded.
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Cached so each index is decoded only once; later calls return the interned string
      // directly.
      decodedStrings[index] = String(chars).intern()
    }
    return decodedStrings[index]!!
  }
}
