/*
 * Keeps the port-forwarding tab's UI rows in step with per-client port events by implementing
 * PerClientPortListener. Each callback first drops ports that ForwardedPortUtil reports as
 * non-user TCP ports. It then looks up the matching ForwardedPortUiData in one of the three lists
 * held by the shared PortForwardingTabState and writes the change into that row's properties. Log
 * messages are stored as encoded text in the companion, which decodes and caches each one on first
 * use.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import javax.swing.Icon

/**
 * The lifetime is passed only to the factory that builds new rows. The state object is both read
 * (its lists, isSaving) and changed (add and remove) by these callbacks.
 */
class PortForwardingTabStateUpdater(
  private val lifetime: Lifetime,
  private val state: PortForwardingTabState
) : PerClientPortListener {

  companion object {
    // Encoded string table and the cache of its decoded entries
    private val encodedStrings: Array<String?>
    /**
     * Cache of decoded messages, filled lazily by decodeString at the same slot as the encoded
     * entry, so each message is decoded at most once.
     */
    private val decodedStrings: Array<String?>

    init {
      // The table has 13 slots; the cache at the end of init is sized to match, so a slot number
      // means the same entry in both arrays.
      val table = arrayOfNulls<String>(13)
      var index = 0
      var blob = ""
      var blobLength = "".length
      var chunkLength = 8
      var position = -1
      // The second blob switches to its own key and starting chunk length before the loop runs
      // again.
      var blobKey = 27
      var secondBlob = false
      // Each blob holds length-prefixed chunks, every chunk xor-masked with the blob key and a 7-step pattern
      while (true) {
        position++
        val chars = blob.substring(position, position + chunkLength).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (blobKey xor chunkMask(i % 7))).toChar()
        }
        table[index++] = String(chars).intern()
        position += chunkLength
        if (position < blobLength) {
          // After a chunk, the next char of the blob gives the length of the following chunk, so
          // chunks need no separator.
          chunkLength = blob[position].code
          continue
        }
        // The loop ends only once both blobs have been consumed.
        if (secondBlob) break
        secondBlob = true
        blob = ""
        blobLength = "".length
        chunkLength = 13
        position = -1
        blobKey = 14
      }
      encodedStrings = table
      decodedStrings = arrayOfNulls(13)
    }

    private val logger: Logger = Logger.getInstance(Companion::class.java)

    /**
     * Cycles with period seven through the i % 7 in init. It is combined with the blob key so that
     * equal chars at different positions in a chunk are masked differently.
     */
    private fun chunkMask(step: Int): Int = when (step) {
      0 -> 38
      1 -> 76
      2 -> 54
      3 -> 55
      4 -> 20
      5 -> 123
      else -> 34
    }

    private fun decodeString(id: Int, seed: Int, salt: Int): String {
      // The slot is derived from id and salt only; the seed takes no part in choosing the entry,
      // just in building the keys.
      val slot = (id xor salt xor 0xffffbcde.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The first encoded char's low byte is passed through the substitution table to get a
        // shift that is taken off both starting keys.
        val shift = substitution(chars[0].code and 0xff)
        val mixed = seed xor salt
        // The low byte of seed xor salt starts the even-position key. For example, a low byte of
        // 10 with a shift of 30 gives -20, which the wrap below turns into 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // The second byte of seed xor salt starts the odd-position key, wrapped into 0..255 the
        // same way.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Alternating rolling keys for even and odd positions
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rotates the 8-bit key right by three, then mixes in the char just decoded, so every
            // later char depends on all earlier ones at the same parity. For example, key 0x0F
            // gives (1 or 480) = 481, and masking gives 0xE1 before the xor.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }

    /**
     * Maps a byte to another byte. Any value outside 0..254, in practice 255, falls to the else
     * branch.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 21; 1 -> 117; 2 -> 4; 3 -> 64; 4 -> 94; 5 -> 143; 6 -> 172; 7 -> 43
      8 -> 8; 9 -> 209; 10 -> 80; 11 -> 12; 12 -> 248; 13 -> 10; 14 -> 173; 15 -> 52
      16 -> 1; 17 -> 154; 18 -> 104; 19 -> 158; 20 -> 190; 21 -> 22; 22 -> 131; 23 -> 30
      24 -> 49; 25 -> 47; 26 -> 6; 27 -> 97; 28 -> 188; 29 -> 112; 30 -> 76; 31 -> 174
      32 -> 18; 33 -> 130; 34 -> 242; 35 -> 20; 36 -> 109; 37 -> 51; 38 -> 69; 39 -> 86
      40 -> 147; 41 -> 91; 42 -> 182; 43 -> 77; 44 -> 128; 45 -> 216; 46 -> 170; 47 -> 254
      48 -> 119; 49 -> 129; 50 -> 218; 51 -> 85; 52 -> 100; 53 -> 5; 54 -> 149; 55 -> 68
      56 -> 42; 57 -> 88; 58 -> 92; 59 -> 41; 60 -> 177; 61 -> 74; 62 -> 90; 63 -> 23
      64 -> 53; 65 -> 44; 66 -> 32; 67 -> 95; 68 -> 125; 69 -> 57; 70 -> 31; 71 -> 255
      72 -> 214; 73 -> 204; 74 -> 107; 75 -> 27; 76 -> 221; 77 -> 120; 78 -> 245; 79 -> 176
      80 -> 250; 81 -> 220; 82 -> 162; 83 -> 223; 84 -> 146; 85 -> 25; 86 -> 191; 87 -> 222
      88 -> 82; 89 -> 81; 90 -> 65; 91 -> 203; 92 -> 33; 93 -> 121; 94 -> 211; 95 -> 134
      96 -> 202; 97 -> 113; 98 -> 55; 99 -> 208; 100 -> 205; 101 -> 2; 102 -> 61; 103 -> 175
      104 -> 217; 105 -> 151; 106 -> 231; 107 -> 136; 108 -> 141; 109 -> 137; 110 -> 183; 111 -> 56
      112 -> 0; 113 -> 198; 114 -> 192; 115 -> 232; 116 -> 169; 117 -> 196; 118 -> 17; 119 -> 240
      120 -> 14; 121 -> 115; 122 -> 124; 123 -> 11; 124 -> 26; 125 -> 62; 126 -> 252; 127 -> 207
      128 -> 79; 129 -> 72; 130 -> 105; 131 -> 246; 132 -> 111; 133 -> 78; 134 -> 160; 135 -> 93
      136 -> 178; 137 -> 179; 138 -> 235; 139 -> 98; 140 -> 35; 141 -> 135; 142 -> 195; 143 -> 45
      144 -> 63; 145 -> 71; 146 -> 180; 147 -> 118; 148 -> 40; 149 -> 159; 150 -> 60; 151 -> 140
      152 -> 181; 153 -> 36; 154 -> 226; 155 -> 38; 156 -> 184; 157 -> 66; 158 -> 148; 159 -> 103
      160 -> 87; 161 -> 139; 162 -> 233; 163 -> 215; 164 -> 230; 165 -> 157; 166 -> 89; 167 -> 122
      168 -> 9; 169 -> 19; 170 -> 99; 171 -> 39; 172 -> 46; 173 -> 126; 174 -> 24; 175 -> 101
      176 -> 253; 177 -> 108; 178 -> 166; 179 -> 138; 180 -> 155; 181 -> 199; 182 -> 83; 183 -> 194
      184 -> 219; 185 -> 229; 186 -> 50; 187 -> 116; 188 -> 144; 189 -> 236; 190 -> 102; 191 -> 75
      192 -> 150; 193 -> 185; 194 -> 161; 195 -> 224; 196 -> 7; 197 -> 48; 198 -> 114; 199 -> 167
      200 -> 54; 201 -> 133; 202 -> 163; 203 -> 37; 204 -> 59; 205 -> 197; 206 -> 67; 207 -> 28
      208 -> 238; 209 -> 228; 210 -> 73; 211 -> 206; 212 -> 106; 213 -> 110; 214 -> 251; 215 -> 165
      216 -> 58; 217 -> 145; 218 -> 168; 219 -> 156; 220 -> 247; 221 -> 70; 222 -> 243; 223 -> 29
      224 -> 213; 225 -> 142; 226 -> 153; 227 -> 212; 228 -> 171; 229 -> 189; 230 -> 241; 231 -> 96
      232 -> 84; 233 -> 15; 234 -> 201; 235 -> 234; 236 -> 227; 237 -> 16; 238 -> 225; 239 -> 239
      240 -> 193; 241 -> 187; 242 -> 249; 243 -> 13; 244 -> 132; 245 -> 34; 246 -> 210; 247 -> 3
      248 -> 244; 249 -> 164; 250 -> 123; 251 -> 186; 252 -> 237; 253 -> 127; 254 -> 152
      else -> 200
    }
  }

  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    // Rows are not added while the tab is saving, so ports the save itself creates don't appear as
    // duplicates.
    if (state.isSaving) return

    val data = findForwardedPortUiDataForPort(port)
    // A row already exists for this target port, so a repeated add event is ignored.
    if (data != null) return
    val newData = ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)
    state.addForwardedPort(newData)
  }

  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val data = findForwardedPortUiDataForPort(port)
    if (data != null) {
      state.removeForwardedPort(data)
    } else {
      // A remove for a port with no row changes nothing and is only logged.
      logger.info(decodeString(1361120707, -1361120629, -1361137381))
    }
  }

  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val data = findForwardedPortUiDataForPort(port) ?: return
    val nameProp = data.nameProperty ?: return
    // A null new name is shown as an empty string instead of being cleared to null.
    nameProp.set(newName ?: "")
  }

  override fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val data = findForwardedPortUiDataForPort(port) ?: return
    val descProp = data.descriptionProperty ?: return
    descProp.set(newDescription ?: "")
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    // A null icon leaves the current status icon in place; only non-null icons are applied.
    if (newIcon != null) {
      val data = findForwardedPortUiDataForPort(port) ?: return
      val statusProp = data.statusProperty ?: return
      val statusIconProp = statusProp.icon ?: return
      statusIconProp.set(newIcon)
    }
  }

  override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val data = findForwardedPortUiDataForPort(port) ?: return
    val tooltip = data.tooltipProperty ?: return
    // Unlike name and description, a null tooltip is written through as null.
    tooltip.set(newTooltip)
  }

  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val data = findForwardedPortUiDataForPort(port)
    if (data != null) {
      // The row is marked read-only first, then the reason becomes its tooltip. A missing row is
      // logged and nothing more is done.
      data.isReadOnlyProperty.set(true)
    } else {
      logger.info(decodeString(1374342340, 1374345104, -1374326755))
      return
    }
    data.tooltipProperty.set(reason)
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val data = findForwardedPortUiDataForPort(port) ?: return
    val localPortProp = data.localPortValueProperty ?: return
    // The new URL is shown in the local-port column of the row.
    localPortProp.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val data = findForwardedPortUiDataForPort(port) ?: return
    // The row recomputes its state-dependent fields from the new socket state.
    data.updateStateDependentData(newState)
  }

  private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
    // The per-client reversed check comes first, so a configuration that is also exposed is
    // searched in the reverse list.
    val listForSearch = when {
      port.configuration.isPerClientReversedForwardedPort() -> state.reverseForwardPorts
      port.configuration.isExposedPort() -> state.exposedPorts
      else -> state.directForwardPorts
    }
    // Takes the first row whose stored port has the same target number, or whose remote-port text
    // parses to that number. Text that isn't a number parses to null and matches only through the
    // stored port.
    val elementCloseToPort: ForwardedPortUiData? = listForSearch.find {
      val fp = it.forwardedPortProperty.value
      val localDuplicated = fp?.targetPortNumber?.equals(port.targetPortNumber) == true
      val foundPort = it.remotePortValueProperty.value.toIntOrNull()
      localDuplicated || foundPort == port.targetPortNumber
    }
    val foundName = elementCloseToPort?.name
    val forwardedPort = elementCloseToPort?.forwardedPortProperty?.value
    // Every lookup is logged with the found name and port, both null when no row matched.
    logger.info(decodeString(-1288031055, 1288029416, 1288013925) + foundName + decodeString(-1288031056, -1288018787, 1288013925) + forwardedPort)

    return elementCloseToPort
  }
}
