/*
 * Turns IntelliJ build events into the rd protocol models sent to a client, and holds a small
 * string table used for one log message. toProtocolModel on a BuildEvent picks a model by event
 * type. It maps every session, event and parent id to a Long through the project's
 * ThreadSafeIdHolder service. It hands result kinds, message kinds, file positions and build
 * descriptors to the private converters below. The string table is filled once by unpackStrings
 * when the file's static state loads, and decode turns a stored entry into text on first use and
 * caches it in decoded.
 */
package com.jetbrains.rdserver.build

import com.intellij.build.BuildDescriptor
import com.intellij.build.DefaultBuildDescriptor
import com.intellij.build.FileNavigatable
import com.intellij.build.events.BuildEvent
import com.intellij.build.events.EventResult
import com.intellij.build.events.FailureResult
import com.intellij.build.events.FinishBuildEvent
import com.intellij.build.events.FinishEvent
import com.intellij.build.events.MessageEvent
import com.intellij.build.events.OutputBuildEvent
import com.intellij.build.events.ProgressBuildEvent
import com.intellij.build.events.SkippedResult
import com.intellij.build.events.StartBuildEvent
import com.intellij.build.events.StartEvent
import com.intellij.build.events.SuccessResult
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.rd.ide.model.BuildDescriptorModel
import com.jetbrains.rd.ide.model.BuildEventModel
import com.jetbrains.rd.ide.model.BuildResultKindModel
import com.jetbrains.rd.ide.model.FilePositionModel
import com.jetbrains.rd.ide.model.FinishBuildEventModel
import com.jetbrains.rd.ide.model.FinishEventModel
import com.jetbrains.rd.ide.model.MessageEventKind
import com.jetbrains.rd.ide.model.MessageEventModel
import com.jetbrains.rd.ide.model.OutputBuildEventModel
import com.jetbrains.rd.ide.model.PlainBuildEventModel
import com.jetbrains.rd.ide.model.ProgressBuildEventModel
import com.jetbrains.rd.ide.model.StartBuildEventModel
import com.jetbrains.rd.ide.model.StartEventModel
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.platform.codeWithMe.ThreadSafeIdHolder

/**
 * Masked entries built once at load; decode reads them by index and does not write them back.
 */
private val encoded: Array<String?> = unpackStrings()
/**
 * Cache of decoded texts filled on demand, one slot per entry of encoded; a null slot means that
 * entry has not been requested yet.
 */
private val decoded: Array<String?> = arrayOfNulls(18)

// Splits the packed string data into its length-prefixed segments and unmasks each one.
private fun unpackStrings(): Array<String?> {
  // Both tables hold 18 entries, so the packed data must yield at most that many segments or the
  // store below goes out of bounds.
  val strings = arrayOfNulls<String>(18)
  var count = 0
  var data = ""
  var length = data.length
  // The first pass reads a segment of 6 characters and unmasks it with seed 121; pos starts at -1
  // so the increment below lands on index 0.
  var segment = 6
  var pos = -1
  var seed = 121
  var secondPart = false
  while (true) {
    // Steps past the length character before reading the segment, or moves to index 0 on the first
    // read.
    pos++
    val chars = data.substring(pos, pos + segment).toCharArray()
    var i = 0
    do {
      // Each character's mask is the seed XORed with a value that cycles every 7 positions; for
      // example, position 9 uses the entry for 9 % 7 = 2.
      val mix = when (i % 7) {
        0 -> 55
        1 -> 109
        2 -> 101
        3 -> 34
        4 -> 88
        5 -> 74
        else -> 82
      }
      chars[i] = (chars[i].code xor (seed xor mix)).toChar()
      i++
    } while (i < chars.size)
    strings[count++] = String(chars).intern()
    pos += segment
    // After a segment, pos sits on the next length character, and that character's code gives the
    // next segment's length.
    if (pos < length) {
      segment = data[pos].code
      continue
    }
    // When the first block is used up, the loop switches once to a second block with segment
    // length 16 and seed 126, and it stops when that block is exhausted too.
    if (secondPart) break
    data = ""
    length = data.length
    segment = 16
    pos = -1
    seed = 126
    secondPart = true
  }
  return strings
}

// Decodes and caches the stored string selected by the given key and seed.
private fun decode(key: Int, mask: Int, rnd: Int): String {
  // The low 16 bits of key xor rnd xor 0x98D pick the slot, so callers must pass values that land
  // in 0 to 17.
  val index = (key xor rnd xor 0x98D) and 0xFFFF

  if (decoded[index] == null) {
    val chars = encoded[index]!!.toCharArray()
    // The first character's low byte selects a base value from a fixed 256-entry table; the else
    // branch covers 255.
    val t1 = when (chars[0].code and 0xFF) {
0 -> 137
1 -> 16
2 -> 203
3 -> 236
4 -> 17
5 -> 139
6 -> 75
7 -> 188
8 -> 205
9 -> 133
10 -> 125
11 -> 217
12 -> 228
13 -> 69
14 -> 19
15 -> 215
16 -> 250
17 -> 238
18 -> 92
19 -> 127
20 -> 95
21 -> 14
22 -> 15
23 -> 178
24 -> 213
25 -> 6
26 -> 101
27 -> 168
28 -> 146
29 -> 166
30 -> 235
31 -> 62
32 -> 76
33 -> 64
34 -> 54
35 -> 90
36 -> 248
37 -> 81
38 -> 31
39 -> 120
40 -> 25
41 -> 35
42 -> 246
43 -> 156
44 -> 30
45 -> 175
46 -> 85
47 -> 36
48 -> 181
49 -> 197
50 -> 70
51 -> 104
52 -> 134
53 -> 200
54 -> 87
55 -> 216
56 -> 3
57 -> 237
58 -> 56
59 -> 222
60 -> 193
61 -> 155
62 -> 112
63 -> 47
64 -> 206
65 -> 183
66 -> 26
67 -> 160
68 -> 184
69 -> 234
70 -> 12
71 -> 51
72 -> 241
73 -> 63
74 -> 145
75 -> 131
76 -> 220
77 -> 189
78 -> 99
79 -> 126
80 -> 201
81 -> 110
82 -> 83
83 -> 29
84 -> 224
85 -> 212
86 -> 231
87 -> 239
88 -> 98
89 -> 195
90 -> 255
91 -> 143
92 -> 43
93 -> 48
94 -> 229
95 -> 100
96 -> 41
97 -> 44
98 -> 245
99 -> 227
100 -> 96
101 -> 171
102 -> 122
103 -> 10
104 -> 151
105 -> 208
106 -> 119
107 -> 50
108 -> 46
109 -> 2
110 -> 32
111 -> 38
112 -> 192
113 -> 138
114 -> 154
115 -> 94
116 -> 86
117 -> 59
118 -> 221
119 -> 79
120 -> 254
121 -> 161
122 -> 84
123 -> 33
124 -> 129
125 -> 167
126 -> 118
127 -> 173
128 -> 230
129 -> 163
130 -> 135
131 -> 149
132 -> 165
133 -> 116
134 -> 185
135 -> 37
136 -> 182
137 -> 106
138 -> 219
139 -> 68
140 -> 191
141 -> 61
142 -> 123
143 -> 210
144 -> 141
145 -> 109
146 -> 232
147 -> 170
148 -> 130
149 -> 244
150 -> 23
151 -> 157
152 -> 103
153 -> 194
154 -> 164
155 -> 172
156 -> 5
157 -> 102
158 -> 147
159 -> 66
160 -> 22
161 -> 251
162 -> 162
163 -> 198
164 -> 89
165 -> 187
166 -> 169
167 -> 11
168 -> 28
169 -> 179
170 -> 9
171 -> 233
172 -> 214
173 -> 58
174 -> 7
175 -> 209
176 -> 243
177 -> 252
178 -> 144
179 -> 150
180 -> 153
181 -> 52
182 -> 45
183 -> 223
184 -> 72
185 -> 53
186 -> 177
187 -> 142
188 -> 91
189 -> 0
190 -> 121
191 -> 148
192 -> 73
193 -> 174
194 -> 114
195 -> 115
196 -> 13
197 -> 97
198 -> 242
199 -> 117
200 -> 226
201 -> 24
202 -> 21
203 -> 113
204 -> 42
205 -> 18
206 -> 199
207 -> 159
208 -> 204
209 -> 186
210 -> 57
211 -> 140
212 -> 55
213 -> 211
214 -> 196
215 -> 158
216 -> 60
217 -> 40
218 -> 34
219 -> 176
220 -> 136
221 -> 67
222 -> 207
223 -> 240
224 -> 1
225 -> 152
226 -> 74
227 -> 93
228 -> 247
229 -> 132
230 -> 71
231 -> 80
232 -> 77
233 -> 65
234 -> 88
235 -> 253
236 -> 20
237 -> 128
238 -> 108
239 -> 27
240 -> 4
241 -> 218
242 -> 180
243 -> 124
244 -> 249
245 -> 225
246 -> 105
247 -> 190
248 -> 39
249 -> 107
250 -> 49
251 -> 82
252 -> 8
253 -> 111
254 -> 202
else -> 78
}
    // mask xor rnd yields two key bytes: the low byte serves even positions and the next byte odd
    // ones, each reduced by t1 modulo 256; for example, a low byte of 10 with t1 20 gives 10 - 20
    // + 256 = 246.
    val codeT = mask xor rnd
    var codeK = (codeT and 0xFF) - t1
    if (codeK < 0) codeK += 256
    var codeS = ((codeT and 0xFFFF) ushr 8) - t1
    if (codeS < 0) codeS += 256

    // After each use a key is rotated right by 3 bits within a byte and XORed with the character
    // just decoded; for example, codeK 1 rotates to 32. Each result therefore depends on all
    // earlier characters of the same parity.
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor codeK).toChar()
        codeK = (((codeK ushr 3) or (codeK shl 5)) xor chars[i].code) and 0xFF
      }
      else {
        chars[i] = (chars[i].code xor codeS).toChar()
        codeS = (((codeS ushr 3) or (codeS shl 5)) xor chars[i].code) and 0xFF
      }
    }
    // Interning and caching mean each slot is decoded once, and later calls return the same
    // String.
    decoded[index] = String(chars).intern()
  }

  return decoded[index]!!
}

/**
 * Substitutes default for a null receiver, first logging an error under BuildHost's logger so the
 * missing value shows up; non-null values pass through unchanged.
 */
private fun <T : Any> T?.logIfNull(default: T): T {
  if (this == null) {
    Logger.getInstance(BuildHost::class.java).error(decode(-2133426390 - 17938, 2133426390 + 15186, 76882076119172L.toInt()))
    return default
  }
  else return this
}

/**
 * Chooses the protocol model by runtime type. StartBuildEvent and FinishBuildEvent are tested
 * before StartEvent and FinishEvent because they are subtypes and would otherwise fall into the
 * generic branches. consoleTextControlId is used only for start-build events. Unmatched event
 * types become PlainBuildEventModel, which carries only the common fields.
 */
fun BuildEvent.toProtocolModel(
  project: Project,
  buildId: Any,
  consoleTextControlId: TextControlId? = null,
): BuildEventModel {
  // Only the message-event branch requires a parent: a null parentId is logged and replaced by 0,
  // which is then mapped through the holder like any other id. The other branches keep a null
  // parent as null.
  return when (val event = this@toProtocolModel) {
    is StartBuildEvent -> StartBuildEventModel(
      buildDescriptor = event.buildDescriptor.toProtocolModel(project),
      outputControlId = consoleTextControlId,
      sessionId = project.getIdFrom(buildId),
      eventId = project.getIdFrom(event.id),
      parentEventId = event.parentId?.let { project.getIdFrom(it) },
      eventTime = event.eventTime,
      eventMessage = event.message,
    )

    is StartEvent -> StartEventModel(
      sessionId = project.getIdFrom(buildId),
      eventId = project.getIdFrom(event.id),
      parentEventId = event.parentId?.let { project.getIdFrom(it) },
      eventTime = event.eventTime,
      eventMessage = event.message,
    )

    is FinishBuildEvent -> FinishBuildEventModel(
      result = event.result.toProtocolModel(),
      sessionId = project.getIdFrom(buildId),
      eventId = project.getIdFrom(event.id),
      parentEventId = event.parentId?.let { project.getIdFrom(it) },
      eventTime = event.eventTime,
      eventMessage = event.message,
    )

    is FinishEvent -> FinishEventModel(
      result = event.result.toProtocolModel(),
      sessionId = project.getIdFrom(buildId),
      eventId = project.getIdFrom(event.id),
      parentEventId = event.parentId?.let { project.getIdFrom(it) },
      eventTime = event.eventTime,
      eventMessage = event.message,
    )

    is MessageEvent -> MessageEventModel(
      kind = event.kind.toProtocolModel(),
      group = event.group,
      navigatable = event.getNavigatable(project)?.toProtocolModel(),
      verboseDetails = event.result.details,
      sessionId = project.getIdFrom(buildId),
      eventId = project.getIdFrom(event.id),
      parentEventId = project.getIdFrom(event.parentId.logIfNull(0)),
      eventTime = event.eventTime,
      eventMessage = event.message,
    )

    is OutputBuildEvent -> OutputBuildEventModel(
      stdOut = event.isStdOut,
      sessionId = project.getIdFrom(buildId),
      eventId = project.getIdFrom(event.id),
      parentEventId = event.parentId?.let { project.getIdFrom(it) },
      eventTime = event.eventTime,
      eventMessage = event.message,
    )

    is ProgressBuildEvent -> ProgressBuildEventModel(
      total = event.total,
      progress = event.progress,
      unit = event.unit,
      sessionId = project.getIdFrom(buildId),
      eventId = project.getIdFrom(event.id),
      parentEventId = event.parentId?.let { project.getIdFrom(it) },
      eventTime = event.eventTime,
      eventMessage = event.message,
    )

    else -> PlainBuildEventModel(
      sessionId = project.getIdFrom(buildId),
      eventId = project.getIdFrom(event.id),
      parentEventId = event.parentId?.let { project.getIdFrom(it) },
      eventTime = event.eventTime,
      eventMessage = event.message,
    )
  }
}

/**
 * Looks up the project-level ThreadSafeIdHolder service on each call and asks it for the Long id
 * of value.
 */
private fun Project.getIdFrom(value: Any): Long = service<ThreadSafeIdHolder>().getId(value)

private fun Navigatable.toProtocolModel(): FilePositionModel? {
  // Only FileNavigatable carries a file position; other navigatables yield null, and the message
  // model then has no navigatable.
  if (this !is FileNavigatable) return null

  // A null file descriptor also yields null; line and column are passed on exactly as the
  // descriptor holds them.
  val textRangeModel = this@toProtocolModel.fileDescriptor?.let {
    FilePositionModel(
      path = it.file.path,
      line = it.line,
      column = it.column,
    )
  }
  return textRangeModel
}

/**
 * The when has no else and covers every enum constant, so a new Kind constant stops compilation
 * here until it is mapped.
 */
private fun MessageEvent.Kind.toProtocolModel(): MessageEventKind = when (this@toProtocolModel) {
  MessageEvent.Kind.ERROR -> MessageEventKind.Error
  MessageEvent.Kind.WARNING -> MessageEventKind.Warning
  MessageEvent.Kind.INFO -> MessageEventKind.Info
  MessageEvent.Kind.STATISTICS -> MessageEventKind.Statistics
  MessageEvent.Kind.SIMPLE -> MessageEventKind.Simple
}

/**
 * Any result class other than the three recognised ones maps to Other.
 */
private fun EventResult.toProtocolModel(): BuildResultKindModel = when (this@toProtocolModel) {
  is SuccessResult -> BuildResultKindModel.Success
  is FailureResult -> BuildResultKindModel.Failure
  is SkippedResult -> BuildResultKindModel.Skipped
  else -> BuildResultKindModel.Other
}

private fun BuildDescriptor.toProtocolModel(project: Project): BuildDescriptorModel {
  val buildDescriptor = this@toProtocolModel
  // Only DefaultBuildDescriptor carries the tool-window and focus flags; for other descriptors
  // those three fields are sent as null.
  val defaultBuildDescriptor = buildDescriptor as? DefaultBuildDescriptor
  return BuildDescriptorModel(
    buildId = project.getIdFrom(id),
    title = title,
    workingDirectory = workingDir,
    startTime = startTime,
    activateToolWindowWhenAdded = defaultBuildDescriptor?.isActivateToolWindowWhenAdded,
    activateToolWindowWhenFailed = defaultBuildDescriptor?.isActivateToolWindowWhenFailed,
    isAutoFocusContent = defaultBuildDescriptor?.isAutoFocusContent,
  )
}
