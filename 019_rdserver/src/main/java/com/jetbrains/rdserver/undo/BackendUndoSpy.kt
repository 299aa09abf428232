/*
 * Mirrors the undo command lifecycle of one project into undo sessions on each remote client
 * session. commandStarted opens a session through withStartSession and pushes a start descriptor.
 * undoableActionAdded then pushes action updates into that session. commandFinished pushes update
 * and finish descriptors and closes the session through withCloseSession. Pushes go to each
 * client's patch engine only while it has a current session, so the start call must come first,
 * and withSession skips clients that have none. Session and descriptor names are built from a
 * companion table of encoded strings that is decoded on demand and cached.
 */
package com.jetbrains.rdserver.undo

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.impl.UndoableActionType
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId
import com.intellij.openapi.editor.actions.EditorActionUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdCmdGroupId
import com.jetbrains.rd.ide.model.RdCmdItem
import com.jetbrains.rd.ide.model.RdDelGroupId
import com.jetbrains.rd.ide.model.RdDocGroupId
import com.jetbrains.rd.ide.model.RdEdtGroupId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdIntGroupId
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorFinish
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorStart
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorUpdate
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchUndoableActionUpdate
import com.jetbrains.rd.ide.model.RdStringGroupId
import com.jetbrains.rd.ide.model.RdTrnspGroupId
import com.jetbrains.rd.ide.model.RdUndoGroupId
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rd.platform.getOrCreateRdProjectId
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.requests.BackendPatchEngineHost
import com.jetbrains.rdserver.requests.getEngine
import com.jetbrains.rdserver.vfs.bind

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.annotations.ApiStatus

/**
 * Registered per project as an UndoSpy; every callback ignores events whose project differs from
 * the one given here.
 */
@Suppress("UnstableApiUsage")
@ApiStatus.Experimental
class BackendUndoSpy(private val project: Project) : UndoSpy {
  /**
   * Shared string state is built once per class load; the init block must fill encodedStrings
   * before any decodeString call reads a slot.
   */
  companion object {
    // Encoded string table and the cache of its decoded entries
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>
    private val BACKEND_COMMAND_PREFIX: String

    /**
     * Both unpacking passes write into one array, and the second starts at the slot count returned
     * by the first so entries do not overwrite each other.
     */
    init {
      val strings = arrayOfNulls<String>(20)
      val count = unpackStrings("", 7, 33, strings, 0)
      unpackStrings("", 80, 25, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(20)
      BACKEND_COMMAND_PREFIX = decodeString(605612427, 605590876, 62160456079917L.toInt())
    }

    // Splits length-prefixed chunks of the data into the table, starting at the given slot; returns the next free slot
    private fun unpackStrings(data: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var offset = 0
      // Each iteration unpacks one chunk; the loop ends once the offset reaches the end of the
      // data.
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        for (i in chars.indices) {
          // A character is unmasked with the seed combined with a position key that repeats every
          // seven characters.
          chars[i] = (chars[i].code xor (seed xor chunkKey(i))).toChar()
        }
        target[count++] = String(chars).intern()
        offset += length
        if (offset >= data.length) break
        // The character after a chunk gives the length of the next chunk and is skipped before
        // that chunk is read.
        length = data[offset].code
        offset++
      }
      return count
    }

    /**
     * Position key for unpackStrings, chosen by the index modulo 7.
     */
    private fun chunkKey(position: Int): Int = when (position % 7) {
      0 -> 2
      1 -> 75
      2 -> 110
      3 -> 34
      4 -> 54
      5 -> 26
      else -> 48
    }

    /**
     * Byte-to-byte lookup used by decodeString to derive its starting offset from the first
     * encoded character; inputs outside the listed values give 2.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 67; 1 -> 80; 2 -> 71; 3 -> 212; 4 -> 35; 5 -> 47; 6 -> 165; 7 -> 18
      8 -> 235; 9 -> 252; 10 -> 61; 11 -> 232; 12 -> 21; 13 -> 53; 14 -> 180; 15 -> 66
      16 -> 62; 17 -> 149; 18 -> 76; 19 -> 131; 20 -> 163; 21 -> 43; 22 -> 92; 23 -> 34
      24 -> 213; 25 -> 125; 26 -> 124; 27 -> 99; 28 -> 13; 29 -> 198; 30 -> 74; 31 -> 145
      32 -> 108; 33 -> 231; 34 -> 223; 35 -> 24; 36 -> 224; 37 -> 207; 38 -> 143; 39 -> 254
      40 -> 209; 41 -> 65; 42 -> 195; 43 -> 172; 44 -> 238; 45 -> 119; 46 -> 22; 47 -> 205
      48 -> 217; 49 -> 239; 50 -> 63; 51 -> 32; 52 -> 234; 53 -> 156; 54 -> 103; 55 -> 208
      56 -> 162; 57 -> 243; 58 -> 106; 59 -> 59; 60 -> 90; 61 -> 196; 62 -> 87; 63 -> 192
      64 -> 206; 65 -> 30; 66 -> 194; 67 -> 40; 68 -> 240; 69 -> 181; 70 -> 88; 71 -> 189
      72 -> 255; 73 -> 4; 74 -> 168; 75 -> 94; 76 -> 227; 77 -> 75; 78 -> 37; 79 -> 105
      80 -> 201; 81 -> 96; 82 -> 120; 83 -> 220; 84 -> 8; 85 -> 55; 86 -> 78; 87 -> 91
      88 -> 70; 89 -> 12; 90 -> 77; 91 -> 112; 92 -> 216; 93 -> 166; 94 -> 130; 95 -> 167
      96 -> 54; 97 -> 139; 98 -> 97; 99 -> 107; 100 -> 210; 101 -> 188; 102 -> 133; 103 -> 153
      104 -> 164; 105 -> 179; 106 -> 25; 107 -> 158; 108 -> 184; 109 -> 31; 110 -> 73; 111 -> 122
      112 -> 50; 113 -> 185; 114 -> 95; 115 -> 51; 116 -> 134; 117 -> 7; 118 -> 83; 119 -> 245
      120 -> 177; 121 -> 152; 122 -> 42; 123 -> 202; 124 -> 121; 125 -> 200; 126 -> 5; 127 -> 229
      128 -> 150; 129 -> 230; 130 -> 157; 131 -> 236; 132 -> 113; 133 -> 11; 134 -> 84; 135 -> 137
      136 -> 102; 137 -> 20; 138 -> 136; 139 -> 114; 140 -> 29; 141 -> 147; 142 -> 218; 143 -> 193
      144 -> 69; 145 -> 187; 146 -> 246; 147 -> 176; 148 -> 52; 149 -> 64; 150 -> 116; 151 -> 86
      152 -> 0; 153 -> 27; 154 -> 174; 155 -> 228; 156 -> 170; 157 -> 242; 158 -> 126; 159 -> 244
      160 -> 3; 161 -> 19; 162 -> 241; 163 -> 1; 164 -> 101; 165 -> 60; 166 -> 36; 167 -> 138
      168 -> 154; 169 -> 98; 170 -> 28; 171 -> 159; 172 -> 204; 173 -> 81; 174 -> 68; 175 -> 160
      176 -> 38; 177 -> 146; 178 -> 233; 179 -> 115; 180 -> 57; 181 -> 140; 182 -> 79; 183 -> 104
      184 -> 211; 185 -> 155; 186 -> 72; 187 -> 26; 188 -> 214; 189 -> 142; 190 -> 9; 191 -> 44
      192 -> 203; 193 -> 221; 194 -> 48; 195 -> 247; 196 -> 109; 197 -> 173; 198 -> 46; 199 -> 186
      200 -> 39; 201 -> 171; 202 -> 110; 203 -> 225; 204 -> 135; 205 -> 6; 206 -> 215; 207 -> 41
      208 -> 15; 209 -> 248; 210 -> 123; 211 -> 111; 212 -> 169; 213 -> 249; 214 -> 191; 215 -> 17
      216 -> 178; 217 -> 253; 218 -> 237; 219 -> 85; 220 -> 117; 221 -> 144; 222 -> 118; 223 -> 183
      224 -> 141; 225 -> 190; 226 -> 56; 227 -> 199; 228 -> 182; 229 -> 93; 230 -> 175; 231 -> 16
      232 -> 127; 233 -> 14; 234 -> 49; 235 -> 33; 236 -> 45; 237 -> 250; 238 -> 89; 239 -> 251
      240 -> 219; 241 -> 23; 242 -> 129; 243 -> 128; 244 -> 132; 245 -> 226; 246 -> 100; 247 -> 222
      248 -> 82; 249 -> 10; 250 -> 148; 251 -> 58; 252 -> 151; 253 -> 197; 254 -> 161
      else -> 2
    }

    // Decodes a table entry once and caches it
    private fun decodeString(id: Int, key: Int, seed: Int): String {
      // The table slot comes from id and seed, masked to 16 bits, so different id and seed pairs
      // can resolve to the same cached entry.
      val slot = (id xor seed xor 0xffffb3b5.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The offset is subtracted from both starting keys below, and each result wraps into
        // 0..255.
        val offset = substitution(chars[0].code and 0xff)
        val mixedKey = key xor seed
        var evenKey = (mixedKey and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixedKey and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Each key rotates right by three bits within a byte and mixes in the character just
            // produced, so every character depends on the one decoded before it at the same
            // parity.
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
  }

  override fun commandStarted(project: Project?, undoConfirmationPolicy: UndoConfirmationPolicy) {
    // Both conditions are needed: events from other projects are dropped, and so are events while
    // a backend-first undo or redo runs.
    if (project == this.project && !isUndoRedoBackendFirstInProgress()) {
      val commandName = CommandProcessor.getInstance().currentCommandName ?: ""
      // A missing command name becomes empty text, so the session name and the descriptor never
      // contain null.
      withStartSession(decodeString(250914591, -250910850, 84984266953896L.toInt()) + commandName) { session ->
        val projectId = project.getOrCreateRdProjectId()
        // A transparent group id is attached only when an undo-transparent action is running at
        // command start.
        val trnspGroupId: RdTrnspGroupId? = if (CommandProcessor.getInstance().isUndoTransparentActionInProgress) RdTrnspGroupId() else null
        val descriptorStart = RdPatchCmdDescriptorStart(decodeString(1448731294, 1448736367, 119591915639073L.toInt()) + commandName, trnspGroupId, projectId)
        session.pushChange(RdCmdItem(descriptorStart))
      }
    }
  }

  override fun undoableActionAdded(project: Project?, action: UndoableAction, type: UndoableActionType) {
    if (project == this.project && !isUndoRedoBackendFirstInProgress()) {
      withSession { session ->
        val affectedDocuments = action.affectedDocuments
        // Documents that resolve to no file id for this client are dropped from the list.
        val affectedFiles = affectedDocuments?.mapNotNull { ref ->
          getFileId(session, ref!!)
        }?.toList()
        // When the action had documents but none resolved, nothing is sent; a null document list
        // still goes through with null files, marking the action as not tied to specific files.
        if (affectedFiles != null && affectedFiles.isEmpty()) return@withSession
        // The action type is sent by its string form, and isGlobal is passed on unchanged.
        val patchEvent = RdPatchUndoableActionUpdate(type.toString(), affectedFiles, action.isGlobal, project.getOrCreateRdProjectId())
        session.pushChange(RdCmdItem(patchEvent))
      }
    }
  }

  override fun commandFinished(project: Project?, commandName: String?, commandGroupId: Any?, isTransparent: Boolean) {
    if (project == this.project && !isUndoRedoBackendFirstInProgress()) {
      val fullCommandName = CommandProcessor.getInstance().currentCommandName

      // Runs only for clients whose engine still has a current session, which is normally the one
      // opened in commandStarted.
      withCloseSession(decodeString(-950433647, 950430665, 47421684333345L.toInt()) + fullCommandName) { session ->
        val descriptor = RdPatchCmdDescriptorUpdate(decodeString(-1585476817, 1585451589, 41503854442646L.toInt()) + commandName, getGroupId(session, commandGroupId, isTransparent), project.getOrCreateRdProjectId())
        session.pushChange(RdCmdItem(descriptor))
        val descriptorFinish = RdPatchCmdDescriptorFinish(project.getOrCreateRdProjectId())
        session.pushChange(RdCmdItem(descriptorFinish))
      }
    }
  }

  /**
   * A merger flush sends nothing to clients.
   */
  override fun commandMergerFlushed(project: Project?) {
  }

  override fun undoRedoPerformed(project: Project?, editor: FileEditor?, isUndo: Boolean) {
    if (project != this.project) return
    // With isBackendFirstUndoSupported returning false, the method returns here; it also returns
    // while the undo manager is processing a frontend request.
    if (!isBackendFirstUndoSupported() || undoManager().isFrontendRequestProcessing()) return
    val textEditor = editor as? TextEditor
    val textControlId: TextControlId? = textEditor?.editor?.let { BackendEditorHost.getTextControlId(it) }
    // An editor that is not a text editor, or has no text control id, gives no target for the
    // client, so the event is dropped; a null editor goes on with a null id.
    if (editor != null && textControlId == null) return
    val projectId = project.getOrCreateRdProjectId()

    // Start and finish are pushed inside the new session, and the close below follows at once, so
    // each undo or redo becomes a single empty command on the client.
    withStartSession(decodeString(1609705107, -1609720424, 42819214218528L.toInt())) { session ->
      val descr = RdPatchCmdDescriptorStart("", RdUndoGroupId(textControlId, isUndo), projectId)
      session.pushChange(RdCmdItem(descr))
      session.pushChange(RdCmdItem(RdPatchCmdDescriptorFinish(projectId)))
    }
    withCloseSession(decodeString(1609705106, -1609709947, 42819214218528L.toInt())) { }
  }

  private fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId? {
    return undoManager().getFileId(session, docRef)
  }

  private fun getGroupId(session: ClientAppSession, commandGroupId: Any?, isTransparent: Boolean): RdCmdGroupId? {
    // Order matters: a transparent command wins over any group object, and the identity checks for
    // the edit and delete groups run before the type checks. For example, "x" gives
    // RdStringGroupId("x"), 5 gives RdIntGroupId(5), and an unknown object gives null.
    return when {
      isTransparent -> RdTrnspGroupId()
      commandGroupId === EditorActionUtil.EDIT_COMMAND_GROUP -> RdEdtGroupId()
      commandGroupId === EditorActionUtil.DELETE_COMMAND_GROUP -> RdDelGroupId()
      // This check comes before the Document branch, so DocCommandGroupId values always map to no
      // group.
      commandGroupId is DocCommandGroupId -> null
      commandGroupId is String -> RdStringGroupId(commandGroupId)
      commandGroupId is Int -> RdIntGroupId(commandGroupId)
      commandGroupId is Document -> getDocumentGroupId(session, commandGroupId)
      else -> null
    }
  }

  private fun getDocumentGroupId(session: ClientAppSession, document: Document): RdDocGroupId? {
    // Documents without a backing file, or whose file cannot be bound for this session, give no
    // group id.
    val file: VirtualFile = FileDocumentManager.getInstance().getFile(document) ?: return null
    return file.bind(session)?.let { RdDocGroupId(it) }
  }

  private fun withStartSession(name: String, block: (ClientAppSession) -> Unit) = withSession(true) { session ->
    val requestId = decodeString(-643203712, -643222263, 45797879500347L.toInt()) + name + decodeString(-643203711, -643234020, 45797879500347L.toInt()) + session.clientId
    // UNDISPATCHED starts the coroutine in the calling thread, so undoSessionStart begins before
    // this call returns, ahead of any undoableActionAdded pushes that need the session.
    BackendPatchEngineHost.getInstance(session).scope.launch(
      Dispatchers.EDT + ClientId.coroutineContext(), start = CoroutineStart.UNDISPATCHED
    ) {
      session.undoSessionStart(requestId, block)
    }
  }

  /**
   * The block runs first so its pushes land in the session before it is closed.
   */
  private fun withCloseSession(name: String, block: (ClientAppSession) -> Unit) = withSession { session ->
    block(session)
    session.getEngine().closeCurrentSession(decodeString(2141912850, -2141893169, 133743139703991L.toInt()) + name + decodeString(2141912851, -2141887933, 133743139703991L.toInt()) + session.clientId)
  }

  /**
   * Visits each remote client session; start calls always run the block, while all other calls
   * need a current session on that client's engine.
   */
  private fun withSession(isStart: Boolean = false, block: (ClientAppSession) -> Unit): Unit = ClientSessionsUtil.forEachSession(application, ClientKind.REMOTE) {
    if (isStart) {
      block.invoke(it)
      return@forEachSession
    }
    // The engine is cast to RdPatchEngine to read currentSession; when it is null, this client is
    // skipped.
    val undoStartManagerBase = it.getEngine() as RdPatchEngine
    (undoStartManagerBase.currentSession ?: return@forEachSession)
    block.invoke(it)
  }

  /**
   * Adds the item to the engine's current change scope, so it is only valid while a session is
   * open.
   */
  private fun ClientAppSession.pushChange(step: RdPatchItem) = getEngine().currentChangeScope.pushChange(step)

  private fun isBackendFirstUndoSupported(): Boolean = false

  private fun undoManager(): BackendUndoManager = UndoManager.getInstance(project) as BackendUndoManager

  /**
   * Because isBackendFirstUndoSupported returns false, this yields false without querying the undo
   * manager, so the checks on it in the callbacks never block an event.
   */
  private fun isUndoRedoBackendFirstInProgress(): Boolean = if (!isBackendFirstUndoSupported()) {
    false
  } else if (undoManager().isUndoInProgress()) {
    true
  } else if (undoManager().isRedoInProgress()) {
    true
  } else {
    false
  }
}
