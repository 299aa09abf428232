/*
 * Turns the caches of a finished suspending action update session into models for a remote
 * frontend. One pass over the cached entries gives each action an id and sorts it by cache key
 * into presentation models, group-children models and inline-action models. Groups that got
 * children but no presentation are then filled in by parallel coroutines, whose results join the
 * presentation list. When a target group is given, the result is checked against it and any gaps
 * are logged as errors. Every string literal goes through decodeString, which reads the table
 * built when the file loads and caches each decoded entry.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.components.ComponentManagerEx
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Encrypted string table: two blobs of length-prefixed chunks, each chunk XOR-ed with
// the blob key and a seven-step mask.
private val encodedStrings: Array<String?> = run {
  // Sixteen slots, the same size as decodedStrings; decodeString indexes both with one slot
  // number.
  val table = arrayOfNulls<String>(16)
  var count = 0
  var blob = ""
  var blobKey = 76
  var chunkLength = 'W'.code
  // Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk. For later
  // chunks, the increment steps over the length character read at the end of the previous pass.
  var offset = -1
  var lastBlob = false
  while (true) {
    offset++
    val chars = blob.substring(offset, offset + chunkLength).toCharArray()
    for (position in chars.indices) {
      // The mask cycles every seven positions within a chunk and restarts at each chunk. It is
      // combined with the current blob key before the XOR.
      val mask = when (position % 7) {
        0 -> 36
        1 -> 16
        2 -> 83
        3 -> 102
        4 -> 86
        5 -> 11
        else -> 94
      }
      chars[position] = (chars[position].code xor (blobKey xor mask)).toChar()
    }
    // Chunks fill the table in order, so an entry's slot is its chunk's position across both
    // blobs.
    table[count++] = String(chars).intern()
    offset += chunkLength
    // The character right after a chunk holds the next chunk's length; the loop stays in this blob
    // while characters remain.
    if (offset < blob.length) {
      chunkLength = blob[offset].code
      continue
    }
    // After the first blob is used up, state is reset for the second blob with its own key and
    // first length; finishing the second blob ends the loop.
    if (lastBlob) break
    lastBlob = true
    blob = ""
    blobKey = 100
    chunkLength = 0x1a
    offset = -1
  }
  table
}
/**
 * Filled lazily: a slot stays null until decodeString first decodes it. This array and
 * encodedStrings must stay declared above any top-level property that calls decodeString, because
 * top-level initializers run in file order.
 */
private val decodedStrings = arrayOfNulls<String>(16)
internal val LOG: com.intellij.openapi.diagnostic.Logger =
  com.intellij.openapi.diagnostic.Logger.getInstance(BackendAsyncActionHost::class.java)

/**
 * Its name comes from decodeString while top-level properties initialize, which works only because
 * the two tables above are already set.
 */
internal val CompositeIdWrapperGroupKey: com.intellij.openapi.util.Key<List<com.intellij.openapi.actionSystem.AnAction>> =
  com.intellij.openapi.util.Key.create(
    decodeString(
      1079885730 + (-14915).toChar().code, 1080016800 - (-14262).toChar().code,
      124368288023169L.toInt()
    )
  )

suspend fun dumpUpdateSessionCaches(
  updateSession: com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession, session: com.intellij.openapi.client.ClientAppSession,
  converter: BackendActionConverter, options: BackendActionConverter.Options,
  targetGroup: com.intellij.openapi.actionSystem.ActionGroup?
): kotlin.Triple<kotlin.collections.List<ActionIdAndPresentationModel>, kotlin.collections.List<GroupIdAndChildrenModel>, kotlin.collections.List<GroupIdAndChildrenModel>> {
  // Fetched once per call and used as the last resort when an action has neither a provider id nor
  // a merge id.
  val dynamicIdsHolder = (session as ComponentManagerEx).getServiceAsync(
    DynamicActionsIdHolder::class.java
  )

  // Ids that already got a presentation model; groups not in this set are filled in after the
  // visit.
  val presentationSet = java.util.HashSet<kotlin.String>()
  // Maps a group id to the action whose children were recorded; a later entry with the same id
  // replaces the earlier one. checkResultForTargetGroup also reads this map.
  val childrenMap =
    java.util.HashMap<kotlin.String, com.intellij.openapi.actionSystem.AnAction>()
  val presentationResult: kotlin.collections.ArrayList<ActionIdAndPresentationModel> =
    kotlin.collections.ArrayList<ActionIdAndPresentationModel>()
  val childrenResult: kotlin.collections.ArrayList<GroupIdAndChildrenModel> =
    kotlin.collections.ArrayList<GroupIdAndChildrenModel>()
  val inlineActions: kotlin.collections.ArrayList<GroupIdAndChildrenModel> =
    kotlin.collections.ArrayList<GroupIdAndChildrenModel>()

  // Runs once per cached (action, key, value) entry; returning from the lambda just skips that
  // entry.
  updateSession.visitCaches { action, key, value ->
    if (action is com.intellij.openapi.actionSystem.Separator) return@visitCaches
    if (action is com.intellij.openapi.actionSystem.EmptyAction) return@visitCaches
    if (action is CompositeIdWrapperGroup) return@visitCaches
    // Actions marked FrontendOnly get no model here; the same test filters children below.
    if ((action as? com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification)?.behavior === com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior.FrontendOnly) return@visitCaches

    // Id lookup falls back in three steps: the provider's id, then the action's merge id, then an
    // id created by the dynamic holder. From here on groupId is non-null.
    var groupId = BackendActionIdProvider.getId(action, session)
    if (groupId == null) {
      groupId = (action as? com.intellij.openapi.actionSystem.remoting.ActionWithMergeId)?.getMergeId()
    }
    if (groupId == null) {
      groupId = dynamicIdsHolder.getOrCreateId(action)
    }
    // The branch whose value is treated as a Presentation; the key is compared with equals against
    // a decoded string.
    if (key == decodeString(
        840945120 + (-31814).toChar().code, 840945120 + (-31803).toChar().code,
        13352212354624L.toInt()
      )
    ) {
      val presentation = value as com.intellij.openapi.actionSystem.Presentation
      val model = presentation.toModel(action)
      presentationResult.add(ActionIdAndPresentationModel(groupId, model))
      // Recorded before the inline check, so an action with no inline actions still counts as
      // having a presentation.
      presentationSet.add(groupId)

      //to update inline actions
      val clientActions = presentation.getClientProperty(com.intellij.openapi.actionSystem.ex.ActionUtil.INLINE_ACTIONS)
      // No inline actions: stop here, with the presentation already added.
      if (clientActions == null) {
        return@visitCaches
      }
      // Inline actions for which the converter returns null are dropped, so this list can be
      // shorter than the property's list, or empty.
      val inlineModels = clientActions.mapNotNull { converter.createModel(it, options) }
      inlineActions.add(GroupIdAndChildrenModel(groupId, inlineModels))
    }
    else if (key == decodeString(
        840945120 + (-31813).toChar().code, 840945120 + (-29220).toChar().code,
        13352212354624L.toInt()
      )
    ) {
      val children = value as kotlin.collections.List<com.intellij.openapi.actionSystem.AnAction>
      // Children are converted in order. FrontendOnly children and those the converter rejects are
      // left out, and the group is still recorded even if no children remain.
      val models = children.mapNotNull {
        if ((it as? com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification)?.behavior === com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior.FrontendOnly) null
        else converter.createModel(it, options)
      }
      childrenResult.add(GroupIdAndChildrenModel(groupId, models))
      childrenMap.put(groupId, action)
    }
  }

  // coroutineScope returns only when every child job has finished. If one job fails, the rest are
  // cancelled and the failure propagates out of this function.
  coroutineScope {
    // One async job per group that has children but no presentation model; each job gets the
    // recorded action, the group model and the session.
    val collectionContainer =
      childrenResult.filter { g -> !presentationSet.contains(g.id) }
        .map { g ->
          async(block = BackendAsyncActionUpdateHostDumpUpdateSessionCachesClosure3x2x1(childrenMap, g, updateSession))
        }

    // Results are appended after the presentations from the visit, in the order of childrenResult
    // rather than in completion order.
    collectionContainer.awaitAll().toCollection(presentationResult)
  }

  // The check only logs; it never changes the lists returned below.
  if (targetGroup != null) {
    checkResultForTargetGroup(targetGroup, session, presentationResult, childrenResult, childrenMap)
  }

  return kotlin.Triple(
    presentationResult, childrenResult, inlineActions
  )
}

/**
 * Logs an error in two cases: nothing at all was collected, or some action group under the target
 * has a backend id that is missing from childrenMap.
 */
private fun checkResultForTargetGroup(
    targetGroup: com.intellij.openapi.actionSystem.ActionGroup,
    session: com.intellij.openapi.client.ClientAppSession,
    presentations: List<ActionIdAndPresentationModel>,
    children: List<GroupIdAndChildrenModel>,
    childrenMap: HashMap<String, com.intellij.openapi.actionSystem.AnAction>
) {
    if (presentations.isEmpty() && children.isEmpty()) {
        // A wrapper group reports its own id; any other group asks the id provider, which may
        // return null, and null is then logged as is.
        val targetGroupId = (targetGroup as? CompositeIdWrapperGroup)?.id ?: BackendActionIdProvider.getId(targetGroup, session)
        LOG.error(
            decodeString(
                -523493580 - -(-27063).toChar().code, 523493580 - (-27561).toChar().code,
                67723567772335L.toInt()
            )
                    + targetGroup.javaClass.getName() + decodeString(
                -523493580 - -(-27064).toChar().code, -523493580 - -(-28388).toChar().code,
                67723567772335L.toInt()
            )
                    + targetGroupId
        )
    } else {
        // A wrapper group is checked through its wrapped actions; any other group is checked
        // alone.
        val groupActions = (targetGroup as? CompositeIdWrapperGroup)?.actions ?: listOf(targetGroup)

        val collect = groupActions.asSequence().filterIsInstance<com.intellij.openapi.actionSystem.ActionGroup>().mapNotNull {
            // A null id looks up as missing and then returns null, so mapNotNull drops it and
            // groups without an id are never reported.
            val id = BackendActionIdProvider.getId(it, session)
            if (childrenMap[id] == null) id else null
        }.joinToString(
            separator = decodeString(
                -523493580 - -(-27066).toChar().code, 523493580 - (-21916).toChar().code,
                67723567772335L.toInt()
            )
        )
        // Example: if the target wraps groups with ids a and b and only a is in childrenMap, one
        // error names b.
        if(!collect.isEmpty())
          {
            LOG.error(
                decodeString(
                    -523493580 - -(-27067).toChar().code, 523493580 - 28597,
                    67723567772335L.toInt()
                ) + collect)
          }
    }
}

// Decrypts one entry of the string table on first use and caches it.
private fun decodeString(indexBits: Int, keyBits: Int, methodKey: Int): String {
  // The slot is ((indexBits xor methodKey) xor the constant) and 0xFFFF, because Kotlin's infix
  // bit functions share one precedence and group left to right. The slot must fall within 0..15
  // for both tables.
  val slot = indexBits xor methodKey xor 0xFFFF87D0.toInt() and 0xFFFF
  val chars: kotlin.CharArray
  // Only the first call for a slot decodes; later calls return the cached string.
  if (decodedStrings.get(slot) == null) {
    chars = encodedStrings.get(slot)!!.toCharArray()
    val offset: kotlin.Int
    // The low byte of the entry's first character picks an offset from this fixed table; a value
    // of 255 falls to else.
    when (chars.get(0).code and 0xFF) {
      0 -> offset = 128
      1 -> offset = 124
      2 -> offset = 200
      3 -> offset = 230
      4 -> offset = 126
      5 -> offset = 145
      6 -> offset = 115
      7 -> offset = 91
      8 -> offset = 27
      9 -> offset = 152
      10 -> offset = 217
      11 -> offset = 89
      12 -> offset = 177
      13 -> offset = 90
      14 -> offset = 167
      15 -> offset = 251
      16 -> offset = 116
      17 -> offset = 38
      18 -> offset = 127
      19 -> offset = 18
      20 -> offset = 130
      21 -> offset = 198
      22 -> offset = 189
      23 -> offset = 140
      24 -> offset = 160
      25 -> offset = 46
      26 -> offset = 181
      27 -> offset = 157
      28 -> offset = 40
      29 -> offset = 106
      30 -> offset = 60
      31 -> offset = 17
      32 -> offset = 23
      33 -> offset = 205
      34 -> offset = 37
      35 -> offset = 245
      36 -> offset = 149
      37 -> offset = 131
      38 -> offset = 239
      39 -> offset = 47
      40 -> offset = 186
      41 -> offset = 120
      42 -> offset = 95
      43 -> offset = 73
      44 -> offset = 231
      45 -> offset = 190
      46 -> offset = 65
      47 -> offset = 24
      48 -> offset = 61
      49 -> offset = 224
      50 -> offset = 175
      51 -> offset = 107
      52 -> offset = 187
      53 -> offset = 150
      54 -> offset = 122
      55 -> offset = 206
      56 -> offset = 192
      57 -> offset = 207
      58 -> offset = 75
      59 -> offset = 163
      60 -> offset = 153
      61 -> offset = 79
      62 -> offset = 2
      63 -> offset = 92
      64 -> offset = 19
      65 -> offset = 30
      66 -> offset = 70
      67 -> offset = 241
      68 -> offset = 143
      69 -> offset = 184
      70 -> offset = 67
      71 -> offset = 246
      72 -> offset = 33
      73 -> offset = 253
      74 -> offset = 185
      75 -> offset = 12
      76 -> offset = 82
      77 -> offset = 211
      78 -> offset = 36
      79 -> offset = 87
      80 -> offset = 223
      81 -> offset = 49
      82 -> offset = 235
      83 -> offset = 34
      84 -> offset = 93
      85 -> offset = 72
      86 -> offset = 16
      87 -> offset = 133
      88 -> offset = 43
      89 -> offset = 165
      90 -> offset = 29
      91 -> offset = 132
      92 -> offset = 250
      93 -> offset = 31
      94 -> offset = 148
      95 -> offset = 170
      96 -> offset = 86
      97 -> offset = 39
      98 -> offset = 118
      99 -> offset = 144
      100 -> offset = 84
      101 -> offset = 159
      102 -> offset = 158
      103 -> offset = 125
      104 -> offset = 199
      105 -> offset = 232
      106 -> offset = 4
      107 -> offset = 164
      108 -> offset = 58
      109 -> offset = 103
      110 -> offset = 225
      111 -> offset = 255
      112 -> offset = 173
      113 -> offset = 110
      114 -> offset = 212
      115 -> offset = 220
      116 -> offset = 161
      117 -> offset = 85
      118 -> offset = 218
      119 -> offset = 32
      120 -> offset = 238
      121 -> offset = 226
      122 -> offset = 236
      123 -> offset = 182
      124 -> offset = 216
      125 -> offset = 94
      126 -> offset = 213
      127 -> offset = 210
      128 -> offset = 151
      129 -> offset = 166
      130 -> offset = 162
      131 -> offset = 136
      132 -> offset = 52
      133 -> offset = 48
      134 -> offset = 74
      135 -> offset = 105
      136 -> offset = 8
      137 -> offset = 215
      138 -> offset = 51
      139 -> offset = 28
      140 -> offset = 202
      141 -> offset = 13
      142 -> offset = 102
      143 -> offset = 119
      144 -> offset = 14
      145 -> offset = 180
      146 -> offset = 11
      147 -> offset = 15
      148 -> offset = 248
      149 -> offset = 88
      150 -> offset = 64
      151 -> offset = 178
      152 -> offset = 142
      153 -> offset = 66
      154 -> offset = 113
      155 -> offset = 194
      156 -> offset = 254
      157 -> offset = 63
      158 -> offset = 174
      159 -> offset = 83
      160 -> offset = 21
      161 -> offset = 233
      162 -> offset = 59
      163 -> offset = 7
      164 -> offset = 41
      165 -> offset = 135
      166 -> offset = 172
      167 -> offset = 26
      168 -> offset = 141
      169 -> offset = 3
      170 -> offset = 5
      171 -> offset = 99
      172 -> offset = 42
      173 -> offset = 247
      174 -> offset = 50
      175 -> offset = 183
      176 -> offset = 195
      177 -> offset = 57
      178 -> offset = 25
      179 -> offset = 228
      180 -> offset = 0
      181 -> offset = 53
      182 -> offset = 146
      183 -> offset = 77
      184 -> offset = 138
      185 -> offset = 71
      186 -> offset = 139
      187 -> offset = 100
      188 -> offset = 6
      189 -> offset = 45
      190 -> offset = 147
      191 -> offset = 219
      192 -> offset = 20
      193 -> offset = 68
      194 -> offset = 169
      195 -> offset = 54
      196 -> offset = 209
      197 -> offset = 137
      198 -> offset = 78
      199 -> offset = 242
      200 -> offset = 154
      201 -> offset = 35
      202 -> offset = 240
      203 -> offset = 197
      204 -> offset = 237
      205 -> offset = 203
      206 -> offset = 244
      207 -> offset = 208
      208 -> offset = 252
      209 -> offset = 171
      210 -> offset = 176
      211 -> offset = 188
      212 -> offset = 179
      213 -> offset = 191
      214 -> offset = 229
      215 -> offset = 221
      216 -> offset = 81
      217 -> offset = 111
      218 -> offset = 97
      219 -> offset = 134
      220 -> offset = 227
      221 -> offset = 193
      222 -> offset = 101
      223 -> offset = 156
      224 -> offset = 10
      225 -> offset = 196
      226 -> offset = 109
      227 -> offset = 62
      228 -> offset = 155
      229 -> offset = 214
      230 -> offset = 9
      231 -> offset = 204
      232 -> offset = 249
      233 -> offset = 112
      234 -> offset = 243
      235 -> offset = 222
      236 -> offset = 168
      237 -> offset = 114
      238 -> offset = 117
      239 -> offset = 123
      240 -> offset = 121
      241 -> offset = 69
      242 -> offset = 108
      243 -> offset = 44
      244 -> offset = 76
      245 -> offset = 104
      246 -> offset = 234
      247 -> offset = 96
      248 -> offset = 98
      249 -> offset = 55
      250 -> offset = 22
      251 -> offset = 129
      252 -> offset = 80
      253 -> offset = 201
      254 -> offset = 56
      else -> offset = 1
    }
    // Two starting keys come from keyBits xor methodKey: its low byte for even positions and its
    // second byte for odd positions, each reduced by the offset modulo 256. Example: low byte 10
    // and offset 27 give 10 - 27 + 256 = 239.
    val mixed = keyBits xor methodKey
    var evenKey = mixed and 0xFF
    evenKey -= offset
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = (mixed and 0xFFFF).ushr(8)
    oddKey -= offset
    if (oddKey < 0) {
      oddKey += 256
    }
    // Even and odd positions each run their own key. After a character is decoded, its key is
    // rotated right three bits within a byte and XORed with the decoded character, so each output
    // depends on all earlier ones of the same parity. Example: key 0x10 and decoded 'A' (0x41):
    // 0x10 ushr 3 = 0x02, 0x10 shl 5 = 0x200, and (0x202 xor 0x41) and 0xFF = 0x43.
    for (position in chars.indices) {
      val parity = position % 2
      val ch = chars.get(position)
      if (parity == 0) {
        chars.set(position, (ch.code xor evenKey).toChar())
        evenKey = ((evenKey.ushr(3)) or (evenKey shl (8 - 3))) xor chars.get(position).code
        evenKey = evenKey and 0xFF
      } else {
        chars.set(position, (ch.code xor oddKey).toChar())
        oddKey = ((oddKey.ushr(3)) or (oddKey shl (8 - 3))) xor chars.get(position).code
        oddKey = oddKey and 0xFF
      }
    }
    // Interned like the table entries, so equal decoded strings share one instance.
    decodedStrings.set(slot, String(chars).intern())
  }
  return decodedStrings.get(slot)!!
}
