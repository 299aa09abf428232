package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

internal object ForwardedPortValidator {
  // Per-character keys used when unpacking the encrypted string blobs
  private val chunkKeys = intArrayOf(88, 106, 55, 42, 62, 94, 103)

  // Substitution table selecting the start key of an encrypted string
  private val seedTable = intArrayOf(
    32, 70, 204, 86, 2, 155, 186, 151, 19, 81, 210, 18, 169, 133, 207, 184,
    180, 114, 242, 218, 171, 191, 124, 60, 150, 82, 121, 198, 223, 50, 9, 205,
    233, 179, 213, 109, 185, 170, 93, 168, 243, 230, 158, 173, 47, 73, 34, 106,
    219, 178, 96, 130, 90, 232, 4, 62, 98, 102, 31, 228, 51, 227, 208, 59,
    8, 91, 148, 247, 30, 160, 211, 42, 231, 38, 95, 161, 235, 248, 134, 129,
    203, 104, 64, 27, 22, 94, 192, 44, 122, 103, 54, 63, 25, 120, 149, 199,
    177, 239, 43, 16, 78, 46, 72, 190, 249, 3, 224, 20, 138, 255, 105, 188,
    97, 175, 52, 251, 162, 253, 202, 139, 164, 111, 195, 154, 181, 67, 156, 35,
    115, 200, 250, 244, 128, 24, 165, 245, 66, 229, 183, 137, 222, 107, 216, 215,
    166, 254, 21, 136, 88, 176, 182, 174, 220, 29, 238, 37, 212, 12, 87, 69,
    193, 214, 135, 112, 45, 153, 234, 147, 76, 132, 246, 140, 172, 144, 55, 68,
    33, 240, 58, 85, 39, 252, 197, 14, 83, 61, 189, 28, 159, 131, 194, 217,
    226, 108, 237, 11, 1, 118, 6, 10, 36, 123, 89, 84, 40, 113, 225, 57,
    125, 48, 110, 209, 145, 77, 79, 49, 116, 15, 126, 167, 5, 92, 152, 146,
    241, 0, 80, 41, 163, 127, 53, 221, 65, 99, 206, 17, 75, 7, 56, 13,
    143, 196, 187, 71, 236, 201, 100, 23, 26, 157, 119, 141, 117, 74, 101, 142,
  )

  private val encryptedStrings: Array<String?>
  private val decryptedStrings: Array<String?>

  init {
    val strings = arrayOfNulls<String>(8)
    val count = unpackStrings("", 5, 60, strings, 0)
    unpackStrings("", 67, 48, strings, count)
    encryptedStrings = strings
    decryptedStrings = arrayOfNulls(8)
  }

  private val logger = Logger.getInstance(ForwardedPortValidator::class.java)

  fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    val configuration = port.configuration
    val finalResult: PortForwardingResult? =

      when {
        configuration.isGlobalForwardedPort() ->
          validateDirectPort(ports, port)
        configuration.isPerClientDirectForwardedPort() ->
          validateDirectPort(ports, port)
        configuration.isPerClientReversedForwardedPort() ->
          validateReversePort(ports, port)
        configuration.isExposedPort() -> validateExposedPort(port)
        else ->
          error("${decryptString(20971200 + 19112, 20971200 + 15062, 30769166695226L.toInt())}${configuration::class.simpleName}")
      }

    logger.debug { "${decryptString(20971200 + 19113, -20971200 - 10948, 30769166695226L.toInt())}$finalResult" }
    return finalResult
  }

  fun validatePortInRange(portNumber: Int): PortForwardingResult? {
    if (portNumber !in PortForwardingConfiguration.validPortsRange) {
      return PortForwardingResult.PortOutOfValidRange(
        portNumber,
        PortForwardingConfiguration.validPortsRange,
      )
    }

    return null
  }

  // Validation of a GLOBAL or PER_CLIENT DIRECT port
  private fun validateDirectPort(
    ports: List<ForwardedPort>,
    forwardedPort: ForwardedPort,
  ): PortForwardingResult? {
    require(
      forwardedPort.configuration.isGlobalForwardedPort() ||
        forwardedPort.configuration.isPerClientDirectForwardedPort()
    ) {
      "${decryptString(1929044019, 1929025200, 28511921934951L.toInt())}${forwardedPort.configuration::class.java.simpleName}"
    }

    val portNumber = forwardedPort.targetPortNumber

    // Check if `portNumber` `validPortRange`
    val validRangeResult = validatePortInRange(portNumber)
    if (validRangeResult != null) return validRangeResult

    // Check if `portNumber` is already forwarded
    if (
      ForwardedPortsFilter.filterBackendForwardedPorts(ports, portNumber)
        .isNotEmpty()
    ) {
      return PortForwardingResult.PortAlreadyForwarded(portNumber)
    }

    // Check if `portNumber` would be in a cyclic forwarding
    if (isBackendCyclicForwarding(ports + forwardedPort, portNumber)) {
      return PortForwardingResult.CyclicForwardingError(portNumber)
    }

    return null
  }

  // Validation of a PER_CLIENT REVERSED port
  private fun validateReversePort(
    ports: List<ForwardedPort>,
    forwardedPort: ForwardedPort,
  ): PortForwardingResult? {
    require(forwardedPort.configuration.isPerClientReversedForwardedPort()) {
      "${decryptString(-611471958, -611479381, 34560990371839L.toInt())}${forwardedPort.configuration::class.java.simpleName}"
    }

    val portNumber = forwardedPort.targetPortNumber

    // Check if `portNumber` `validPortRange`
    val validRangeResult = validatePortInRange(portNumber)
    if (validRangeResult != null) return validRangeResult

    // Check if `portNumber` is already forwarded
    if (
      ForwardedPortsFilter.filterFrontendForwardedPorts(ports, portNumber)
        .isNotEmpty()
    ) {
      return PortForwardingResult.PortAlreadyForwarded(portNumber)
    }

    // Check if `portNumber` would be in a cyclic forwarding
    if (isFrontendCyclicForwarding(ports + forwardedPort, portNumber)) {
      return PortForwardingResult.CyclicForwardingError(portNumber)
    }

    return null
  }

  // Validation of an EXPOSE port
  private fun validateExposedPort(
    forwardedPort: ForwardedPort
  ): PortForwardingResult? {
    require(forwardedPort.configuration.isExposedPort()) {
      "${decryptString(-2117358312, 2117363521, 76010213859150L.toInt())}${forwardedPort.configuration::class.simpleName}"
    }

    val portNumber = forwardedPort.targetPortNumber

    // Check if `portNumber` `validPortRange`
    val validRangeResult = validatePortInRange(portNumber)
    if (validRangeResult != null) return validRangeResult

    return null
  }

  // Checks whether `portNumber` causes cyclic duplicating of an existing
  // forwarding port. Returns `true` if `portNumber` is already a part
  // of cyclic forwarding.
  private fun isCyclicForwarding(
    ports: List<ForwardedPort>,
    portNumber: Int,
  ): Boolean {
    if (isBackendCyclicForwarding(ports, portNumber)) return true
    return isFrontendCyclicForwarding(ports, portNumber)
  }

  // Checks whether `portNumber` causes cyclic forwarding as a DIRECT port
  private fun isBackendCyclicForwarding(
    ports: List<ForwardedPort>,
    portNumber: Int,
  ): Boolean {
    // All DIRECT ports, which incoming forwarded traffic enters into
    val directIntersectBackendPorts =
      ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
        ports,
        PortDirectionType.DIRECT,
        portNumber,
      )
    if (directIntersectBackendPorts.isEmpty()) return false

    // All REVERSED ports, which incoming duplicated traffic enters into
    val reversedDuplicatingFrontendPorts =
      ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(
        ports,
        PortDirectionType.REVERSED,
        portNumber,
      )
    if (reversedDuplicatingFrontendPorts.isEmpty()) return false

    return directIntersectBackendPorts.any { directPort ->
      reversedDuplicatingFrontendPorts.any { reversedPort ->
        isPortsCauseCyclicForwarding(directPort, reversedPort)
      }
    }
  }

  // Checks whether `portNumber` causes cyclic forwarding as a REVERSED port
  private fun isFrontendCyclicForwarding(
    ports: List<ForwardedPort>,
    portNumber: Int,
  ): Boolean {
    // All DIRECT ports, which incoming duplicated traffic enters into
    val directDuplicatingBackendPorts =
      ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(
        ports,
        PortDirectionType.DIRECT,
        portNumber,
      )
    if (directDuplicatingBackendPorts.isEmpty()) return false

    // All REVERSED ports, which incoming forwarded traffic enters into
    val reversedIntersectFrontendPorts =
      ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
        ports,
        PortDirectionType.REVERSED,
        portNumber,
      )
    if (reversedIntersectFrontendPorts.isEmpty()) return false

    return directDuplicatingBackendPorts.any { directPort ->
      reversedIntersectFrontendPorts.any { reversedPort ->
        isPortsCauseCyclicForwarding(directPort, reversedPort)
      }
    }
  }

  private fun isPortsCauseCyclicForwarding(
    directPort: ForwardedPort,
    reversePort: ForwardedPort,
  ): Boolean {
    if (directPort.targetPortNumber != reversePort.counterpartPortNumber)
      return false
    if (directPort.counterpartPortNumber != reversePort.targetPortNumber)
      return false

    return true
  }

  // Splits a blob into chunks (each following chunk's length is stored in the char before it),
  // XOR-decodes every chunk and stores it in `target` starting at `start`; returns the next free slot
  private fun unpackStrings(
    blob: String,
    firstLength: Int,
    key: Int,
    target: Array<String?>,
    start: Int,
  ): Int {
    var count = start
    var length = firstLength
    var offset = 0
    while (true) {
      val chars = blob.substring(offset, offset + length).toCharArray()
      for (j in chars.indices) {
        chars[j] = (chars[j].code xor (key xor chunkKeys[j % 7])).toChar()
      }
      target[count++] = String(chars).intern()
      offset += length
      if (offset >= blob.length) return count
      length = blob[offset].code
      offset++
    }
  }

  // Decodes an entry of the encrypted string table on first use and caches the result
  private fun decryptString(id: Int, seed: Int, key: Int): String {
    val index = (id xor key xor 0x7250) and 0xffff
    if (decryptedStrings[index] == null) {
      val chars = encryptedStrings[index]!!.toCharArray()
      val shift = seedTable[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      decryptedStrings[index] = String(chars).intern()
    }
    return decryptedStrings[index]!!
  }
}
