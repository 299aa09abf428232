/*
 * Serves undo and redo requests that the frontend sends for a project on the backend. An undo/redo
 * request runs the operation on the requested file editor, then pushes one stack-size item for the
 * global stack and one for each requested document into the change scope. Each item compares the
 * backend's stack sizes with the sizes the frontend sent. If the operation is unavailable or the
 * sizes differ, an error message is logged with a state dump, and the stacks may be cleared. Two
 * atomic flags tell other code when a frontend undo is running and when a frontend request is
 * executing.
 */
package com.jetbrains.rdserver.undo

import com.intellij.ide.impl.UndoRemoteBehaviorService
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdAbstractUndoRequest
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdStackSizeItem
import com.jetbrains.rd.ide.model.RdUndoFlushRequest
import com.jetbrains.rd.ide.model.RdUndoRedoRequest
import com.jetbrains.rd.ide.requests.ChangeScope
import com.jetbrains.rd.platform.codeWithMe.undo.RdAbstractUndoManager
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost
import com.jetbrains.rdserver.requests.RequestExecutionContext
import com.jetbrains.rdserver.vfs.bind
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Backend implementation of the shared undo manager. It adds frontend request dispatch and a check
 * of stack sizes against the sizes the frontend reports.
 */
@ApiStatus.Experimental
class BackendUndoManager(project: Project) : RdAbstractUndoManager(project) {

  /**
   * Shared by all instances: a table of unpacked strings built once when the class loads, and a
   * 16-slot cache of decoded results.
   */
  companion object {
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * A null slot means that string has not been decoded yet.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(16)
    private val LOG: Logger = Logger.getInstance(BackendUndoManager::class.java)

    // Two packed blocks; the first entry of each block has a fixed length, every later entry is prefixed by its length
    private fun unpackStrings(): Array<String?> {
      // Slots fill in order across both blocks, so the second block's entries follow the first
      // block's in the array.
      val strings = arrayOfNulls<String>(16)
      var count = 0
      // Each triple holds a packed block, the length of its first entry, and a salt XORed into
      // every character of that block.
      for ((packed, firstLength, salt) in listOf(Triple("", 7, 30), Triple("", 10, 54))) {
        var start = 0
        var length = firstLength
        while (true) {
          val chars = packed.substring(start, start + length).toCharArray()
          var i = 0
          do {
            // The key repeats every seven characters, so position 8 uses the same key as position
            // 1.
            chars[i] = (chars[i].code xor (salt xor unpackKey(i % 7))).toChar()
            i++
          } while (i < chars.size)
          strings[count++] = String(chars).intern()
          val end = start + length
          // Stops once the current entry reaches or passes the end of the block.
          if (end >= packed.length) break
          // The character right after an entry gives the next entry's length and is skipped.
          length = packed[end].code
          start = end + 1
        }
      }
      return strings
    }

    /**
     * Callers pass i % 7, so only positions 0 to 6 occur, and position 6 takes the else branch.
     */
    private fun unpackKey(position: Int): Int = when (position) {
      0 -> 53
      1 -> 11
      2 -> 121
      3 -> 49
      4 -> 28
      5 -> 113
      else -> 6
    }

    // Decodes the unpacked string in the slot selected by slotKey and methodKey; results are cached per slot
    private fun decodeString(slotKey: Int, seed: Int, methodKey: Int): String {
      // The slot must fall in 0..15, or the array reads throw.
      val slot = (slotKey xor methodKey xor 0xfffff35b.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the first encoded character selects an offset, which is subtracted from
      // both key bytes.
      val offset = decodeOffset(chars[0].code and 0xff)
      val mixed = seed xor methodKey
      // Wraps the result into 0..255. For example, a low byte of 10 with an offset of 47 gives
      // -37, and adding 256 gives 219.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate running keys. After each character is decoded, its key
      // rotates right by 3 within 8 bits and mixes in the decoded character, so each output
      // depends on every earlier character of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Once a slot is cached, later calls for that slot return it without using their seed or
      // methodKey.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }

    /**
     * Maps a byte to an offset. Inputs outside 0..254 all return the else value.
     */
    private fun decodeOffset(value: Int): Int = when (value) {
      0 -> 193; 1 -> 213; 2 -> 121; 3 -> 179; 4 -> 47; 5 -> 20; 6 -> 103; 7 -> 81
      8 -> 127; 9 -> 38; 10 -> 74; 11 -> 87; 12 -> 222; 13 -> 48; 14 -> 46; 15 -> 156
      16 -> 31; 17 -> 233; 18 -> 10; 19 -> 178; 20 -> 231; 21 -> 8; 22 -> 232; 23 -> 154
      24 -> 142; 25 -> 26; 26 -> 40; 27 -> 254; 28 -> 86; 29 -> 172; 30 -> 150; 31 -> 111
      32 -> 184; 33 -> 52; 34 -> 153; 35 -> 201; 36 -> 19; 37 -> 214; 38 -> 209; 39 -> 64
      40 -> 35; 41 -> 200; 42 -> 104; 43 -> 141; 44 -> 118; 45 -> 147; 46 -> 133; 47 -> 56
      48 -> 112; 49 -> 145; 50 -> 165; 51 -> 206; 52 -> 53; 53 -> 22; 54 -> 195; 55 -> 194
      56 -> 97; 57 -> 249; 58 -> 134; 59 -> 12; 60 -> 44; 61 -> 30; 62 -> 224; 63 -> 126
      64 -> 102; 65 -> 80; 66 -> 99; 67 -> 84; 68 -> 24; 69 -> 140; 70 -> 54; 71 -> 152
      72 -> 83; 73 -> 230; 74 -> 100; 75 -> 50; 76 -> 237; 77 -> 238; 78 -> 139; 79 -> 122
      80 -> 188; 81 -> 119; 82 -> 96; 83 -> 169; 84 -> 137; 85 -> 113; 86 -> 62; 87 -> 89
      88 -> 15; 89 -> 6; 90 -> 117; 91 -> 42; 92 -> 253; 93 -> 191; 94 -> 67; 95 -> 120
      96 -> 247; 97 -> 196; 98 -> 208; 99 -> 114; 100 -> 17; 101 -> 88; 102 -> 225; 103 -> 77
      104 -> 61; 105 -> 148; 106 -> 250; 107 -> 221; 108 -> 182; 109 -> 93; 110 -> 186; 111 -> 143
      112 -> 82; 113 -> 212; 114 -> 216; 115 -> 215; 116 -> 181; 117 -> 9; 118 -> 183; 119 -> 123
      120 -> 37; 121 -> 255; 122 -> 240; 123 -> 174; 124 -> 157; 125 -> 59; 126 -> 132; 127 -> 115
      128 -> 29; 129 -> 198; 130 -> 163; 131 -> 166; 132 -> 217; 133 -> 223; 134 -> 220; 135 -> 60
      136 -> 0; 137 -> 243; 138 -> 161; 139 -> 218; 140 -> 251; 141 -> 136; 142 -> 55; 143 -> 124
      144 -> 5; 145 -> 138; 146 -> 190; 147 -> 246; 148 -> 187; 149 -> 32; 150 -> 95; 151 -> 197
      152 -> 242; 153 -> 144; 154 -> 41; 155 -> 162; 156 -> 79; 157 -> 98; 158 -> 167; 159 -> 228
      160 -> 76; 161 -> 131; 162 -> 116; 163 -> 107; 164 -> 36; 165 -> 90; 166 -> 58; 167 -> 23
      168 -> 173; 169 -> 244; 170 -> 226; 171 -> 43; 172 -> 180; 173 -> 63; 174 -> 34; 175 -> 170
      176 -> 70; 177 -> 192; 178 -> 28; 179 -> 91; 180 -> 203; 181 -> 149; 182 -> 177; 183 -> 151
      184 -> 49; 185 -> 33; 186 -> 11; 187 -> 176; 188 -> 21; 189 -> 171; 190 -> 210; 191 -> 7
      192 -> 39; 193 -> 211; 194 -> 128; 195 -> 66; 196 -> 108; 197 -> 27; 198 -> 252; 199 -> 106
      200 -> 110; 201 -> 1; 202 -> 51; 203 -> 160; 204 -> 75; 205 -> 202; 206 -> 45; 207 -> 71
      208 -> 78; 209 -> 245; 210 -> 236; 211 -> 3; 212 -> 13; 213 -> 85; 214 -> 94; 215 -> 57
      216 -> 229; 217 -> 159; 218 -> 185; 219 -> 158; 220 -> 25; 221 -> 241; 222 -> 227; 223 -> 146
      224 -> 16; 225 -> 164; 226 -> 73; 227 -> 2; 228 -> 175; 229 -> 109; 230 -> 130; 231 -> 18
      232 -> 69; 233 -> 235; 234 -> 101; 235 -> 105; 236 -> 92; 237 -> 219; 238 -> 65; 239 -> 207
      240 -> 168; 241 -> 68; 242 -> 72; 243 -> 129; 244 -> 248; 245 -> 205; 246 -> 204; 247 -> 125
      248 -> 14; 249 -> 4; 250 -> 234; 251 -> 189; 252 -> 155; 253 -> 199; 254 -> 135
      else -> 239
    }
  }


  /**
   * True only while undoOrRedo runs for a frontend request. It is reset in a finally block.
   */
  private val isFrontendUndoRequestProcessing = AtomicBoolean()
  /**
   * Raised and cleared by frontendRequestExecutionStarted and frontendRequestExecutionFinished.
   * While it is set, canUseOriginator returns false.
   */
  private val isFrontendRequestExecuting = AtomicBoolean()


  /**
   * Supplies the backend spy to the shared manager.
   */
  override fun createUndoSpy(): UndoSpy {
    return BackendUndoSpy(project)
  }

  override fun canUseOriginator(): Boolean {
    return !isFrontendRequestExecuting.get()
  }

  /**
   * Takes the file from the reference, or else from its document through FileDocumentManager.
   * Returns null if neither gives one, and otherwise binds the file to the session to get its id.
   */
  override fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId? {
    val file = docRef.file ?: docRef.document?.let { FileDocumentManager.getInstance().getFile(it) } ?: return null
    return file.bind(session)
  }

  /**
   * There is no nesting count, so the first finished call clears the flag even if starts were
   * nested.
   */
  internal fun frontendRequestExecutionStarted() {
    isFrontendRequestExecuting.set(true)
  }

  internal fun frontendRequestExecutionFinished() {
    isFrontendRequestExecuting.set(false)
  }


  internal fun isFrontendRequestProcessing(): Boolean {
    return isFrontendUndoRequestProcessing.get()
  }

  /**
   * Request types other than these two do nothing.
   */
  internal fun handleFrontendRequest(
    context: RequestExecutionContext,
    changeScope: ChangeScope,
    request: RdAbstractUndoRequest
  ) {
    if (request is RdUndoRedoRequest) {
      handleUndoRedoRequest(context, changeScope, request)
    }

    if (request is RdUndoFlushRequest) {
      handleUndoFlushRequest()
    }
  }


  private fun handleUndoRedoRequest(
    context: RequestExecutionContext,
    changeScope: ChangeScope,
    request: RdUndoRedoRequest
  ) {
    // Captured and appended to by pushStackSizeItem. Every mismatch adds one line.
    var errorMessage: String? = null
    val isUndo = request.isUndo
    val fileEditor: FileEditor? = getFileEditor(context, request)
    // Keeps only the documents the frontend listed. Each entry destructures into a file id and a
    // document reference.
    val docRefs = getDocRefs(context.appSession, fileEditor).filter { request.fileIds.contains(it.fileId) }

    // Checked before anything runs. If it is false, nothing is undone and no stack sizes are
    // pushed.
    val redoUndoMatch = isUndoRedoAvailable(fileEditor, isUndo)

    fun doUndoRedoAction() {
      // An exception from undoOrRedo still clears the flag, but it propagates and skips the
      // stack-size pushes.
      isFrontendUndoRequestProcessing.set(true)
      try {
        undoOrRedo(fileEditor, isUndo)
      }
      finally {
        isFrontendUndoRequestProcessing.set(false)
      }

      // Dumps the state after the operation only when the experimental debug switch is on.
      if(UndoRemoteBehaviorService.debugExperimentalFrontendUndo()) {
        LOG.warn(dumpState(fileEditor, decodeString(-916572510 - 17983, 916572510 + (-28444).toChar().code, 130361763955519L.toInt())))
      }
    }

    // A null docRef reads the global stack. A null fileId maps to index 0 of the request's size
    // arrays.
    fun pushStackSizeItem(fileId: RdFileId?, docRef: DocumentReference?) {
      val backendUndoStackSize = getStackSize(docRef, true)
      val backendRedoStackSize = getStackSize(docRef, false)

      // On a mismatch, sizes of -1 are pushed so the frontend still gets one item for each stack.
      val stackSizeItem: RdStackSizeItem = if (sameStackSizes(fileId, request, backendUndoStackSize, backendRedoStackSize))
        RdStackSizeItem(fileId, backendUndoStackSize, backendRedoStackSize)
      else {
        val message = decodeString(-1602330750 - 2952, -1602330750 - 8552, 122644393468076L.toInt()) + fileId +
                      decodeString(-1602330750 - 2953, 1602330750 - 4105, 122644393468076L.toInt())
        // Joins multiple mismatch messages with newlines.
        errorMessage = if (errorMessage == null) message else errorMessage + "\n" + message
        RdStackSizeItem(fileId, -1, -1)
      }
      changeScope.pushChange(stackSizeItem as RdPatchItem)
    }

    when {
      // Undo or redo is unavailable, so the request ends with only this error and no pushed items.
      !redoUndoMatch -> errorMessage = decodeString(-916572510 - 17984, 916572510 + (-30163).toChar().code, 130361763955519L.toInt())
      else -> {
        doUndoRedoAction()
        // the global stack goes first, then one item per requested document
        pushStackSizeItem(null, null)
        for ((fileId, docRef) in docRefs) {
          pushStackSizeItem(fileId, docRef)
        }
      }
    }

    if (errorMessage != null) {
      // The non-null assertion is needed because errorMessage is a captured var changed inside a
      // local function, so it cannot be smart-cast.
      reportUndoCorruption(fileEditor, errorMessage!!)
    }
  }

  private fun handleUndoFlushRequest() {
    flushCurrentCommandMerger()
  }

  /**
   * Always logs the fallback setting, the message and a state dump. Only when backend fallback is
   * enabled does it clear the stacks and log a second dump.
   */
  private fun reportUndoCorruption(fileEditor: FileEditor?, errorMessage: String) {
    val fallbackOnBackend = UndoRemoteBehaviorService.isBackendFallbackEnabled()
    LOG.warn("${decodeString(-168687090 - -(-21262).toChar().code, 168687090 - (-6315).toChar().code, 131168469861458L.toInt())}$fallbackOnBackend\n$errorMessage\n${dumpState(fileEditor, decodeString(-168687090 - -(-21261).toChar().code, 168687090 - (-7604).toChar().code, 131168469861458L.toInt()))}")

    if (!fallbackOnBackend) return

    clearStacks(fileEditor)
    LOG.warn(dumpState(fileEditor, decodeString(-168687090 - -(-21259).toChar().code, 168687090 - (-24187).toChar().code, 131168469861458L.toInt())))
  }

  /**
   * A request without an editor id yields null. Otherwise a missing project session or editor
   * throws IllegalArgumentException through requireNotNull.
   */
  private fun getFileEditor(context: RequestExecutionContext, request: RdUndoRedoRequest): FileEditor? {
    val fileEditorId = request.fileEditorId ?: return null

    val session: ClientProjectSession = requireNotNull(context.appSession.projectSessions.find { it.project == project }) {
      decodeString(-1918209450 + -(-5305).toChar().code, 1918209450 + 29815, 14394353677407L.toInt())
    }
    val editor: FileEditor = requireNotNull(BackendFileEditorHost.getInstance(session).getEditor(fileEditorId)) {
      decodeString(-1918209450 + -(-5298).toChar().code, -1918209450 + -(-13285).toChar().code, 14394353677407L.toInt())
    }
    return editor
  }

  /**
   * A document whose id is absent from the request counts as matching. For example, with fileIds
   * [A, B], B maps to index 2, so its sizes are compared with undoStackSizes[2] and
   * redoStackSizes[2].
   */
  private fun sameStackSizes(
    fileId: RdFileId?,
    frontendRequest: RdUndoRedoRequest,
    backendUndoStackSize: Int,
    backendRedoStackSize: Int
  ): Boolean {
    val index = getIndex(fileId, frontendRequest)
    if (index == -1) return true

    return backendUndoStackSize == frontendRequest.undoStackSizes[index] &&
           backendRedoStackSize == frontendRequest.redoStackSizes[index]
  }

  /**
   * Index 0 always holds the global stack sizes, so a null file id returns 0 and listed files are
   * shifted up by one.
   */
  private fun getIndex(fileId: RdFileId?, request: RdUndoRedoRequest): Int {
    if (fileId == null) {
      // DocRef that doesn't belong to any file
      return 0
    }

    val index = request.fileIds.indexOfFirst { it == fileId }
    return if (index == -1) -1 else index + 1 // there is global stack size in index=0 so add 1 to current index
  }
}
