/*
 * Handles an external command-line request to open a named IDE dialog and returns a CliResult
 * describing the outcome. The requested name is compared with strings the companion object
 * rebuilds at runtime. Several names forward a second rebuilt string to
 * ShowDialogStarter.invokeAction, one opens the plugin manager configurable, one opens the full
 * settings dialog, and any other name shows an error dialog and yields exit code 1. The
 * companion's init fills the encoded table when the class is initialised, so it is ready before
 * any decodeString call. decodeString then decodes each slot once and caches it.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.application
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps the requested dialog name, which is null when none was given, and the starter used by the
 * action-backed branches, as a suspend function value of type suspend (CoroutineScope) ->
 * CliResult.
 */
internal class ShowDialogStarterProcessExternalCommandLineClosure2(
    private val requestedDialog: String?,
    private val starter: ShowDialogStarter,
) : suspend (CoroutineScope) -> CliResult {
    override suspend fun invoke(scope: CoroutineScope): CliResult {
        // Every decodeString call receives key.toInt(), which keeps only the low 32 bits of this
        // Long, so the same Int key is mixed into both slot selection and character decoding.
        val key = 54050902553928L
        // Branches compare with == against non-null decoded strings, so a null requestedDialog
        // never matches and always falls through to the error path below.
        when(requestedDialog) {
            decodeString(-1260893400 - -16142, -1260893400 - -27457, key.toInt()) -> {
                // Returns OK as soon as invokeAction returns; nothing from the action is
                // inspected.
                starter.invokeAction(decodeString(-1260893400 - -16145, 1260893400 - 22618, key.toInt()))
                return CliResult.OK
            }

            decodeString(-1260893400 - -16139, 1260893400 - 21149, key.toInt()) -> {
                // The async service lookup suspends instead of blocking, and the default project
                // is used as the settings context, so no open project window is required.
                val project = (application as ComponentManagerEx).getServiceAsync(
                    ProjectManager::class.java).defaultProject
                val configurable = PluginManagerConfigurable()
                // The configurable is created in this branch, so this branch owns it and must
                // release its UI whether editConfigurable returns normally or throws.
                try {
                    ShowSettingsUtil.getInstance().editConfigurable(project, configurable)
                } finally {
                    configurable.disposeUIResources()
                }
                return CliResult.OK
            }

            decodeString(-1260893400 - -16137, 1260893400 - 18899, key.toInt()) -> {
                starter.invokeAction(decodeString(-1260893400 - -16144, 1260893400 - 23231, key.toInt()))
                return CliResult.OK
            }

            decodeString(-1260893400 - -16136, 1260893400 - 19173, key.toInt()) -> {
                starter.invokeAction(decodeString(-1260893400 - -16147, -1260893400 - -24263, key.toInt()))
                return CliResult.OK
            }

            decodeString(-1260893400 - -16138, -1260893400 - -44402, key.toInt()) -> {
                val project = (application as ComponentManagerEx).getServiceAsync(
                    ProjectManager::class.java).defaultProject
                // The configurable groups are built for the default project and spread into the
                // vararg of showSettingsDialog.
                val groups = ShowSettingsUtilImpl.getConfigurableGroups(project, true)
                ShowSettingsUtil.getInstance().showSettingsDialog(project, *groups)
                return CliResult.OK
            }
            else -> {
            }
        }

        // The error text is a bundle message filled with the requested name, or with a decoded
        // fallback string when no name was given.
        val message =
            CodeWithMeUnattendedHostBundle.message(decodeString(-1260893400 - -16150, 1260893400 - 26775, key.toInt()),
                requestedDialog ?: decodeString(-1260893400 - -16151, -1260893400 - -28266, key.toInt()))
        // Shows the same text in a modal error dialog, with a title from CommonBundle, before
        // returning.
        Messages.showErrorDialog(message, CommonBundle.message(decodeString(-1260893400 - -16148, 1260893400 - 21010, key.toInt())))
        // Exit code 1 carries the same message, so the command-line caller receives the text that
        // was shown in the dialog.
        return CliResult(1, message)
    }

    companion object {
        /**
         * Holds the encoded entries filled by init, indexed by the slot computed in decodeString.
         */
        private val encodedStrings: Array<String?>
        /**
         * Per-slot cache of decoded strings; a null entry means the slot has not been decoded yet.
         */
        private val decodedStrings: Array<String?>

        // Builds the encrypted string table from two chunked data blocks
        init {
            // Seventeen slots in all, so each slot computed by decodeString must fall in 0..16, or
            // indexing throws ArrayIndexOutOfBoundsException.
            val decoded = arrayOfNulls<String>(17)
            var count = 0
            var data = ""
            var dataLength = data.length
            // The first chunk of each block has a fixed length of 8 here and 2 in the second
            // block. Every later chunk length is read from the character just before that chunk.
            var chunkLength = 8
            var pos = -1
            var chunkKey = 25
            var secondBlock = false
            while (true) {
                // Starting pos at -1 makes the first chunk begin at index 0. For later chunks the
                // increment skips the length character that was read at the end of the previous
                // pass.
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                var k = 0
                do {
                    // The mask cycles through seven values by character position, so k = 9 uses 9
                    // % 7 = 2 and mask 44.
                    val mask = when (k % 7) {
                        0 -> 31
                        1 -> 82
                        2 -> 44
                        3 -> 100
                        4 -> 116
                        5 -> 81
                        else -> 7
                    }
                    // Each character is XORed with chunkKey XOR mask. For example, in the first
                    // block chunkKey is 25, and at k = 0 the combined value is 25 XOR 31 = 6.
                    chars[k] = (chars[k].code xor (chunkKey xor mask)).toChar()
                    k++
                } while (k < chars.size)
                // Entries are stored in chunk order, and each is interned.
                decoded[count++] = String(chars).intern()
                pos += chunkLength
                // If characters remain, the character at pos gives the next chunk's length and the
                // loop reads that chunk.
                if (pos < dataLength) {
                    chunkLength = data[pos].code
                    continue
                }
                // The loop ends only after the second block has been used up.
                if (secondBlock) break
                // Switches to the second block and resets the reader state, with starting chunk
                // length 2 and chunk key 30.
                data = ""
                dataLength = data.length
                chunkLength = 2
                pos = -1
                chunkKey = 30
                secondBlock = true
            }
            // The cache is created empty and has the same size as the encoded table, so a slot
            // indexes both arrays alike.
            encodedStrings = decoded
            decodedStrings = arrayOfNulls(17)
        }

        // Decodes the table entry selected by id and key, caching the result
        private fun decodeString(id: Int, seed: Int, key: Int): String {
            // The slot is id XOR key XOR 0x3f7a, masked to 16 bits. Callers pass ids built as
            // subtraction expressions, and the result must still land within the 17-entry table.
            val slot = (id xor key xor 0x3f7a) and 0xffff
            if (decodedStrings[slot] == null) {
                // The !! requires init to have filled this slot; an unfilled slot throws
                // NullPointerException here.
                val chars = encodedStrings[slot]!!.toCharArray()
                // The low byte of the first encoded character selects a starting offset from a
                // fixed 256-case lookup, and byte 255 reaches the else case.
                val offset = when(chars[0].code and 0xff) {
                    0 -> 145
                    1 -> 239
                    2 -> 83
                    3 -> 82
                    4 -> 85
                    5 -> 21
                    6 -> 234
                    7 -> 122
                    8 -> 94
                    9 -> 125
                    10 -> 32
                    11 -> 30
                    12 -> 208
                    13 -> 70
                    14 -> 19
                    15 -> 41
                    16 -> 135
                    17 -> 66
                    18 -> 17
                    19 -> 160
                    20 -> 242
                    21 -> 162
                    22 -> 39
                    23 -> 63
                    24 -> 138
                    25 -> 77
                    26 -> 102
                    27 -> 106
                    28 -> 251
                    29 -> 144
                    30 -> 238
                    31 -> 170
                    32 -> 174
                    33 -> 199
                    34 -> 1
                    35 -> 233
                    36 -> 203
                    37 -> 44
                    38 -> 139
                    39 -> 79
                    40 -> 22
                    41 -> 127
                    42 -> 180
                    43 -> 58
                    44 -> 175
                    45 -> 120
                    46 -> 195
                    47 -> 113
                    48 -> 87
                    49 -> 95
                    50 -> 171
                    51 -> 182
                    52 -> 98
                    53 -> 91
                    54 -> 140
                    55 -> 218
                    56 -> 128
                    57 -> 45
                    58 -> 204
                    59 -> 99
                    60 -> 148
                    61 -> 151
                    62 -> 196
                    63 -> 248
                    64 -> 18
                    65 -> 211
                    66 -> 227
                    67 -> 193
                    68 -> 232
                    69 -> 68
                    70 -> 64
                    71 -> 213
                    72 -> 222
                    73 -> 240
                    74 -> 92
                    75 -> 57
                    76 -> 254
                    77 -> 23
                    78 -> 75
                    79 -> 156
                    80 -> 4
                    81 -> 48
                    82 -> 81
                    83 -> 173
                    84 -> 62
                    85 -> 97
                    86 -> 229
                    87 -> 2
                    88 -> 223
                    89 -> 172
                    90 -> 9
                    91 -> 84
                    92 -> 181
                    93 -> 253
                    94 -> 243
                    95 -> 177
                    96 -> 37
                    97 -> 56
                    98 -> 186
                    99 -> 25
                    100 -> 54
                    101 -> 167
                    102 -> 205
                    103 -> 179
                    104 -> 178
                    105 -> 224
                    106 -> 228
                    107 -> 6
                    108 -> 221
                    109 -> 114
                    110 -> 235
                    111 -> 183
                    112 -> 157
                    113 -> 72
                    114 -> 164
                    115 -> 133
                    116 -> 59
                    117 -> 40
                    118 -> 109
                    119 -> 105
                    120 -> 215
                    121 -> 31
                    122 -> 188
                    123 -> 43
                    124 -> 134
                    125 -> 146
                    126 -> 61
                    127 -> 217
                    128 -> 29
                    129 -> 0
                    130 -> 206
                    131 -> 65
                    132 -> 187
                    133 -> 74
                    134 -> 194
                    135 -> 71
                    136 -> 155
                    137 -> 230
                    138 -> 198
                    139 -> 245
                    140 -> 73
                    141 -> 147
                    142 -> 26
                    143 -> 149
                    144 -> 126
                    145 -> 169
                    146 -> 141
                    147 -> 12
                    148 -> 24
                    149 -> 202
                    150 -> 201
                    151 -> 184
                    152 -> 241
                    153 -> 49
                    154 -> 86
                    155 -> 200
                    156 -> 33
                    157 -> 103
                    158 -> 191
                    159 -> 76
                    160 -> 246
                    161 -> 111
                    162 -> 168
                    163 -> 36
                    164 -> 220
                    165 -> 20
                    166 -> 152
                    167 -> 35
                    168 -> 67
                    169 -> 51
                    170 -> 90
                    171 -> 136
                    172 -> 163
                    173 -> 96
                    174 -> 132
                    175 -> 15
                    176 -> 153
                    177 -> 104
                    178 -> 142
                    179 -> 28
                    180 -> 7
                    181 -> 214
                    182 -> 53
                    183 -> 52
                    184 -> 237
                    185 -> 42
                    186 -> 13
                    187 -> 11
                    188 -> 101
                    189 -> 158
                    190 -> 16
                    191 -> 117
                    192 -> 50
                    193 -> 165
                    194 -> 69
                    195 -> 216
                    196 -> 108
                    197 -> 137
                    198 -> 231
                    199 -> 100
                    200 -> 249
                    201 -> 212
                    202 -> 190
                    203 -> 189
                    204 -> 154
                    205 -> 124
                    206 -> 112
                    207 -> 78
                    208 -> 93
                    209 -> 110
                    210 -> 107
                    211 -> 129
                    212 -> 46
                    213 -> 250
                    214 -> 236
                    215 -> 8
                    216 -> 143
                    217 -> 207
                    218 -> 185
                    219 -> 55
                    220 -> 119
                    221 -> 244
                    222 -> 10
                    223 -> 197
                    224 -> 14
                    225 -> 161
                    226 -> 176
                    227 -> 209
                    228 -> 115
                    229 -> 252
                    230 -> 130
                    231 -> 150
                    232 -> 166
                    233 -> 123
                    234 -> 116
                    235 -> 60
                    236 -> 3
                    237 -> 210
                    238 -> 5
                    239 -> 121
                    240 -> 255
                    241 -> 88
                    242 -> 131
                    243 -> 47
                    244 -> 226
                    245 -> 34
                    246 -> 159
                    247 -> 219
                    248 -> 225
                    249 -> 247
                    250 -> 38
                    251 -> 80
                    252 -> 192
                    253 -> 89
                    254 -> 27
                    else -> 118
                }
                // The low byte of seed XOR key seeds decoding at even positions, and bits 8 to 15
                // seed decoding at odd positions.
                val mixed = seed xor key
                // Subtracting the offset wraps modulo 256. For example, a low byte of 10 with
                // offset 145 gives -135, which becomes 121.
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Two independent key streams alternate: even indices use and update evenKey, and
                // odd indices use and update oddKey.
                for (pos in chars.indices) {
                    if (pos % 2 == 0) {
                        chars[pos] = (chars[pos].code xor evenKey).toChar()
                        // Rotates the key right by 3 within 8 bits, then XORs it with the already
                        // decoded character; for example, 0x01 rotates to 0x20 before that XOR.
                        // Each later key therefore depends on the decoded text at the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
                    } else {
                        chars[pos] = (chars[pos].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
                    }
                }
                // The interned result is cached, so later calls for this slot skip decoding.
                decodedStrings[slot] = String(chars).intern()
            }
            // Returns the cached string for the slot, which is non-null after the branch above has
            // run once.
            return decodedStrings[slot]!!
        }
    }
}
