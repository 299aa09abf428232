package com.jetbrains.rdserver.actions

class DefaultBackendDelegatingActionIdsProvider : BackendDelegatingActionIdsProvider {

  companion object {
    val blackListByWords: Map<String, String>
    val blackListByInterface: Map<String, String>
    val whiteListByInterface: Map<String, String>
    val actionChangedFrontendToBackend: Map<String, String>
    val actionChangedBackendToFrontend: Map<String, String>

    private val encryptedStrings: Array<String>
    /**
     * Parallel to encryptedStrings: same index, and null means that entry has not been decoded
     * yet.
     */
    private val decryptedStrings: Array<String?>

    // Decodes the encrypted string selected by the arguments and caches the interned result.
    private fun decryptString(groupId: Int, xorA: Int, xorM: Int): String {
      // Only the bits of groupId and xorM pick the entry, masked to 0..65535. The index must exist
      // in both arrays, or the lookup throws.
      val key = (groupId xor xorM xor -0x8bd) and 0xffff
      // Each entry is decoded once, and later calls return the cached string.
      if (null == decryptedStrings[key]) {
        val chars = encryptedStrings[key].toCharArray()
        // The low byte of the first char picks the shift, so an empty encrypted string throws
        // here. That first char is still XORed in the loop like the others.
        val shift = when (chars[0].toInt() and 0xff) {
          0 -> 169
          1 -> 179
          2 -> 221
          3 -> 222
          4 -> 49
          5 -> 219
          6 -> 6
          7 -> 187
          8 -> 197
          9 -> 67
          10 -> 46
          11 -> 220
          12 -> 0
          13 -> 84
          14 -> 89
          15 -> 70
          16 -> 242
          17 -> 149
          18 -> 158
          19 -> 91
          20 -> 13
          21 -> 113
          22 -> 188
          23 -> 107
          24 -> 227
          25 -> 95
          26 -> 210
          27 -> 61
          28 -> 248
          29 -> 88
          30 -> 205
          31 -> 116
          32 -> 28
          33 -> 144
          34 -> 108
          35 -> 211
          36 -> 22
          37 -> 233
          38 -> 177
          39 -> 43
          40 -> 53
          41 -> 56
          42 -> 92
          43 -> 182
          44 -> 202
          45 -> 50
          46 -> 249
          47 -> 218
          48 -> 199
          49 -> 166
          50 -> 96
          51 -> 37
          52 -> 124
          53 -> 83
          54 -> 217
          55 -> 130
          56 -> 2
          57 -> 102
          58 -> 7
          59 -> 4
          60 -> 123
          61 -> 125
          62 -> 191
          63 -> 254
          64 -> 213
          65 -> 18
          66 -> 204
          67 -> 15
          68 -> 194
          69 -> 200
          70 -> 115
          71 -> 119
          72 -> 74
          73 -> 175
          74 -> 167
          75 -> 68
          76 -> 90
          77 -> 184
          78 -> 192
          79 -> 42
          80 -> 79
          81 -> 214
          82 -> 14
          83 -> 230
          84 -> 17
          85 -> 206
          86 -> 65
          87 -> 201
          88 -> 23
          89 -> 129
          90 -> 5
          91 -> 139
          92 -> 162
          93 -> 87
          94 -> 151
          95 -> 207
          96 -> 135
          97 -> 103
          98 -> 10
          99 -> 142
          100 -> 19
          101 -> 178
          102 -> 180
          103 -> 131
          104 -> 172
          105 -> 71
          106 -> 63
          107 -> 93
          108 -> 232
          109 -> 52
          110 -> 225
          111 -> 171
          112 -> 193
          113 -> 137
          114 -> 73
          115 -> 223
          116 -> 121
          117 -> 100
          118 -> 27
          119 -> 150
          120 -> 44
          121 -> 181
          122 -> 60
          123 -> 198
          124 -> 136
          125 -> 246
          126 -> 72
          127 -> 185
          128 -> 30
          129 -> 8
          130 -> 133
          131 -> 114
          132 -> 236
          133 -> 112
          134 -> 101
          135 -> 54
          136 -> 36
          137 -> 240
          138 -> 239
          139 -> 98
          140 -> 229
          141 -> 94
          142 -> 86
          143 -> 189
          144 -> 147
          145 -> 153
          146 -> 168
          147 -> 104
          148 -> 243
          149 -> 34
          150 -> 170
          151 -> 11
          152 -> 252
          153 -> 155
          154 -> 203
          155 -> 163
          156 -> 120
          157 -> 58
          158 -> 126
          159 -> 21
          160 -> 51
          161 -> 161
          162 -> 1
          163 -> 234
          164 -> 33
          165 -> 143
          166 -> 81
          167 -> 183
          168 -> 245
          169 -> 24
          170 -> 105
          171 -> 66
          172 -> 3
          173 -> 196
          174 -> 255
          175 -> 45
          176 -> 99
          177 -> 244
          178 -> 31
          179 -> 165
          180 -> 228
          181 -> 250
          182 -> 47
          183 -> 145
          184 -> 132
          185 -> 237
          186 -> 209
          187 -> 85
          188 -> 69
          189 -> 173
          190 -> 38
          191 -> 16
          192 -> 110
          193 -> 164
          194 -> 117
          195 -> 195
          196 -> 208
          197 -> 231
          198 -> 152
          199 -> 62
          200 -> 9
          201 -> 251
          202 -> 176
          203 -> 138
          204 -> 111
          205 -> 128
          206 -> 20
          207 -> 238
          208 -> 127
          209 -> 146
          210 -> 77
          211 -> 29
          212 -> 140
          213 -> 148
          214 -> 12
          215 -> 64
          216 -> 122
          217 -> 212
          218 -> 235
          219 -> 57
          220 -> 80
          221 -> 159
          222 -> 226
          223 -> 190
          224 -> 41
          225 -> 76
          226 -> 141
          227 -> 25
          228 -> 215
          229 -> 32
          230 -> 26
          231 -> 97
          232 -> 224
          233 -> 39
          234 -> 154
          235 -> 118
          236 -> 59
          237 -> 35
          238 -> 40
          239 -> 156
          240 -> 78
          241 -> 241
          242 -> 174
          243 -> 160
          244 -> 186
          245 -> 253
          246 -> 48
          247 -> 82
          248 -> 157
          249 -> 109
          250 -> 75
          251 -> 55
          252 -> 134
          253 -> 106
          254 -> 216
          else -> 247
        }

        val mixed = xorA xor xorM
        // Wrap into 0..255. For example, a low byte of 16 with shift 169 gives 16 - 169 + 256 =
        // 103.
        var keyHead: Int = (mixed and 0xff) - shift
        if (keyHead < 0) {
          keyHead += 0x100
        }
        // The second byte of mixed seeds the key for odd positions. It uses the same shift and
        // wraps the same way.
        var keyTail: Int = (mixed and 0xffff).ushr(8) - shift
        if (keyTail < 0) {
          keyTail += 0x100
        }

        // Even and odd positions each keep their own 8-bit key. Since a key only reaches the low 8
        // bits, the high bits of every char pass through unchanged.
        for (p in chars.indices) {
          if (0 == p % 2) {
            chars[p] = (chars[p].toInt() xor keyHead).toChar()
            // This is an 8-bit rotate right by 3 (0x01 becomes 0x20), mixed with the char just
            // decoded. Each char therefore depends on every earlier char of the same parity, and
            // decoding must run strictly in order.
            keyHead = ((keyHead.ushr(3) or (keyHead shl 5)) xor chars[p].toInt()) and 0xFF
          }
          else {
            chars[p] = (chars[p].toInt() xor keyTail).toChar()
            keyTail = ((keyTail.ushr(3) or (keyTail shl 5)) xor chars[p].toInt()) and 0xFF
          }
        }

        // Interning makes equal decoded strings share one instance.
        decryptedStrings[key] = chars.concatToString().intern()
      }

      return decryptedStrings[key]!!
    }

  }
}
