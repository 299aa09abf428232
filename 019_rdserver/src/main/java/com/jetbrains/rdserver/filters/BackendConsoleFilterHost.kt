/*
 * Runs console and stack-trace filters on the backend over text sent by a client through the
 * protocol model, and answers with highlight and hyperlink models the client can draw. When the
 * service is created, it binds two handlers on the UI thread. applyFilter computes models for a
 * whole text, and navigate recomputes the same text to find the matching hyperlink and open it in
 * the project. Both handlers run in non-blocking read actions that expire with the service
 * lifetime and wait for committed documents. calculateItems feeds the text through a
 * CompositeFilter built by createFilter, and createModel turns each result item into a model or
 * drops it.
 */
package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.CompositeFilter
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.EditorHyperlinkSupport
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.toModel

/**
 * Every protocol subscription below is tied to serviceLifetime, so each ends when this service is
 * disposed.
 */
class BackendConsoleFilterHost(private val session: ClientProjectSession) : LifetimedService() {
    companion object {
        // Encoded string table, filled once and decoded lazily by decryptString
        private val encryptedStrings = arrayOfNulls<String>(11)
        /**
         * Parallel to encryptedStrings; a slot stays null until decryptString fills it on first
         * request.
         */
        private val decryptedStrings = arrayOfNulls<String>(11)

        /**
         * Fills encryptedStrings in order, with count as the next free slot; each piece is XORed
         * with the current key mixed with a mask that repeats every seven characters, and after
         * the first piece each piece's length is read from the character just before it.
         */
        init {
            var count = 0
            var blob = ""
            var length = blob.length
            var chunk = 7
            var pos = -1
            var key = 102
            var lastBlob = false
            while (true) {
                pos++
                val chars = blob.substring(pos, pos + chunk).toCharArray()
                var j = 0
                do {
                    val mask = when (j % 7) { 0 -> 31; 1 -> 95; 2 -> 78; 3 -> 79; 4 -> 51; 5 -> 10; else -> 68 }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                    j++
                } while (j < chars.size)
                encryptedStrings[count++] = String(chars).intern()
                pos += chunk
                if (pos < length) {
                    // each entry is prefixed by its length
                    chunk = blob[pos].code
                    continue
                }
                if (lastBlob) break
                blob = ""
                length = blob.length
                chunk = 19
                pos = -1
                key = 39
                lastBlob = true
            }
        }

        private val LOG: Logger = Logger.getInstance(BackendConsoleFilterHost::class.java)

        /**
         * Maps index and key to a table slot, decodes that entry once and caches it, so later
         * calls for the same slot return the cached interned string. The first character picks a
         * shift through the fixed table below; even and odd positions then use separate running
         * keys taken from the low and high byte of seed xor key, minus that shift.
         */
        private fun decryptString(index: Int, seed: Int, key: Int): String {
            val slot = (index xor key xor 0x4135) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                val shift = when (chars[0].code and 0xff) {
                    0 -> 87; 1 -> 103; 2 -> 223; 3 -> 42; 4 -> 176; 5 -> 62; 6 -> 32; 7 -> 238; 8 -> 148; 9 -> 6
                    10 -> 60; 11 -> 244; 12 -> 217; 13 -> 23; 14 -> 34; 15 -> 119; 16 -> 194; 17 -> 250; 18 -> 236; 19 -> 52
                    20 -> 16; 21 -> 204; 22 -> 113; 23 -> 28; 24 -> 106; 25 -> 149; 26 -> 210; 27 -> 213; 28 -> 19; 29 -> 88
                    30 -> 99; 31 -> 147; 32 -> 152; 33 -> 22; 34 -> 57; 35 -> 72; 36 -> 61; 37 -> 71; 38 -> 153; 39 -> 51
                    40 -> 1; 41 -> 69; 42 -> 177; 43 -> 242; 44 -> 225; 45 -> 151; 46 -> 70; 47 -> 187; 48 -> 133; 49 -> 109
                    50 -> 67; 51 -> 233; 52 -> 200; 53 -> 31; 54 -> 66; 55 -> 38; 56 -> 178; 57 -> 96; 58 -> 10; 59 -> 248
                    60 -> 80; 61 -> 117; 62 -> 74; 63 -> 39; 64 -> 89; 65 -> 41; 66 -> 183; 67 -> 179; 68 -> 157; 69 -> 221
                    70 -> 191; 71 -> 107; 72 -> 240; 73 -> 180; 74 -> 193; 75 -> 139; 76 -> 25; 77 -> 125; 78 -> 50; 79 -> 195
                    80 -> 93; 81 -> 122; 82 -> 55; 83 -> 8; 84 -> 26; 85 -> 207; 86 -> 35; 87 -> 101; 88 -> 249; 89 -> 252
                    90 -> 222; 91 -> 126; 92 -> 243; 93 -> 86; 94 -> 73; 95 -> 198; 96 -> 15; 97 -> 228; 98 -> 13; 99 -> 97
                    100 -> 205; 101 -> 182; 102 -> 120; 103 -> 5; 104 -> 232; 105 -> 199; 106 -> 68; 107 -> 121; 108 -> 212; 109 -> 206
                    110 -> 214; 111 -> 237; 112 -> 123; 113 -> 30; 114 -> 209; 115 -> 105; 116 -> 129; 117 -> 58; 118 -> 91; 119 -> 75
                    120 -> 45; 121 -> 201; 122 -> 169; 123 -> 160; 124 -> 40; 125 -> 141; 126 -> 110; 127 -> 136; 128 -> 90; 129 -> 144
                    130 -> 137; 131 -> 173; 132 -> 54; 133 -> 192; 134 -> 215; 135 -> 98; 136 -> 46; 137 -> 14; 138 -> 76; 139 -> 164
                    140 -> 143; 141 -> 167; 142 -> 190; 143 -> 146; 144 -> 27; 145 -> 24; 146 -> 185; 147 -> 142; 148 -> 81; 149 -> 118
                    150 -> 254; 151 -> 78; 152 -> 127; 153 -> 171; 154 -> 20; 155 -> 12; 156 -> 82; 157 -> 247; 158 -> 102; 159 -> 220
                    160 -> 181; 161 -> 174; 162 -> 85; 163 -> 130; 164 -> 59; 165 -> 0; 166 -> 170; 167 -> 158; 168 -> 56; 169 -> 17
                    170 -> 208; 171 -> 95; 172 -> 165; 173 -> 202; 174 -> 64; 175 -> 65; 176 -> 104; 177 -> 188; 178 -> 11; 179 -> 255
                    180 -> 108; 181 -> 251; 182 -> 2; 183 -> 135; 184 -> 4; 185 -> 203; 186 -> 21; 187 -> 253; 188 -> 138; 189 -> 216
                    190 -> 84; 191 -> 116; 192 -> 9; 193 -> 33; 194 -> 189; 195 -> 29; 196 -> 43; 197 -> 134; 198 -> 131; 199 -> 197
                    200 -> 77; 201 -> 184; 202 -> 37; 203 -> 230; 204 -> 53; 205 -> 234; 206 -> 163; 207 -> 36; 208 -> 115; 209 -> 239
                    210 -> 83; 211 -> 175; 212 -> 231; 213 -> 128; 214 -> 241; 215 -> 168; 216 -> 63; 217 -> 124; 218 -> 3; 219 -> 48
                    220 -> 162; 221 -> 79; 222 -> 211; 223 -> 7; 224 -> 235; 225 -> 100; 226 -> 224; 227 -> 226; 228 -> 172; 229 -> 140
                    230 -> 155; 231 -> 132; 232 -> 145; 233 -> 196; 234 -> 227; 235 -> 156; 236 -> 114; 237 -> 166; 238 -> 154; 239 -> 49
                    240 -> 186; 241 -> 229; 242 -> 161; 243 -> 112; 244 -> 246; 245 -> 219; 246 -> 150; 247 -> 47; 248 -> 245; 249 -> 111
                    250 -> 218; 251 -> 18; 252 -> 92; 253 -> 44; 254 -> 94
                    else -> 159
                }
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - shift
                // Keeps the subtraction within 0..255: a low byte of 10 with a shift of 30 gives
                // -20, which becomes 236.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Each running key is rotated right by three bits within a byte and mixed with the
                // character just produced, so every character depends on the earlier ones of the
                // same parity.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }

    /**
     * Supplies ids for the models that applyFilter returns; it only grows, and navigate requests
     * later carry one of these ids back.
     */
    private var idCounter: Long = 0
    /**
     * Binding is deferred to the UI thread and scoped to serviceLifetime, so nothing is advised
     * once the service is gone.
     */
    init {
        serviceLifetime.launchOnUi {
            bindWithModel()
        }
    }

    private fun bindWithModel() {
        val filterProviderModel = session.protocolModel.filterProviderModel
        // Items are recomputed from the text rather than stored. Each candidate is converted using
        // the id the client sent, so only the remaining fields decide whether it equals
        // context.hyperlink, and the first equal item wins. If none matches, the result is null
        // and nothing is navigated.
        filterProviderModel.navigate.advise(serviceLifetime) { context ->
            ReadAction.nonBlocking<Filter.ResultItem?> { calculateItems(context.text, context.filterKind).firstOrNull { createModel(it, context.hyperlink.id) == context.hyperlink } }
                .expireWhen { serviceLifetime.isNotAlive }
                .withDocumentsCommitted(session.project)
                .finishOnUiThread(ModalityState.any()) {
                    // Runs on the UI thread in any modality, and navigates only when an item was
                    // found and it carries hyperlink info.
                    it?.hyperlinkInfo?.navigate(session.project)
                }
                .submit(AppExecutorUtil.getAppExecutorService())
        }

        // Returns an RdTask at once and completes it later from the background read action, so the
        // protocol handler does not wait while filters run.
        filterProviderModel.applyFilter.set { _, context ->
            val task = RdTask<List<FilterHighlighterModelBase>>()
            ReadAction.nonBlocking(Runnable {
                // A failure in any filter is logged and becomes an empty list, so the task is
                // still completed; items that createModel rejects are skipped.
                val models = runCatching {
                    calculateItems(context.text, context.filterKind).mapNotNull {
                        createModel(it, idCounter++)
                    }
                }.getOrLogException(LOG) ?: emptyList()
                task.set(models)
            })
            .expireWhen { serviceLifetime.isNotAlive }
            .withDocumentsCommitted(session.project)
            .submit(AppExecutorUtil.getAppExecutorService())
            task
        }
    }

    /**
     * Builds a read-only document from the text so filters see editor-like lines. It collects
     * light-filter results for every line, then heavy-filter results, all in one list with
     * document offsets.
     */
    private fun calculateItems(text: String, filterKind: FilterKind): List<Filter.ResultItem> {
        val document = DocumentImpl(text, true).apply { setReadOnly(true) }
        val filter = createFilter(filterKind)
        val items = ArrayList<Filter.ResultItem>()
        for (lineNumber in 0 until document.lineCount) {
            val startOffset = document.getLineStartOffset(lineNumber)
            val lineText = EditorHyperlinkSupport.getLineText(document, lineNumber, true)
            filter.applyFilter(lineText, startOffset + lineText.length)?.let {
                items.addAll(it.resultItems)
            }
        }
        if (filter.shouldRunHeavy()) {
            filter.applyHeavyFilter(document, 0, 0) {
                items.addAll(it.resultItems)
            }
        }
        return items
    }

    /**
     * StackTrace uses only the stack-trace analysis extensions, and Console uses only the default
     * filters of every console filter provider. All joins both, with stack-trace filters first.
     * Any other kind gives a CompositeFilter with no filters.
     */
    private fun createFilter(filterKind: FilterKind): CompositeFilter {
        val project = session.project
        val searchForStackTrace = filterKind == FilterKind.StackTrace || filterKind == FilterKind.All
        val searchForConsole = filterKind == FilterKind.Console || filterKind == FilterKind.All
        val stackTraceFilters = if (searchForStackTrace) AnalyzeStacktraceUtil.EP_NAME.getExtensions(project) else emptyList()
        val otherFilters = if (searchForConsole) ConsoleFilterProvider.FILTER_PROVIDERS.extensionList
            .flatMap { it.getDefaultFilters(project).toList() } else emptyList()
        val filters = stackTraceFilters + otherFilters
        return CompositeFilter(project, filters)
    }

    /**
     * Returns a hyperlink model when the item has hyperlink info, a plain highlighter model when
     * only an attributes key is found, and null otherwise.
     */
    private fun createModel(item: Filter.ResultItem, id: Long): FilterHighlighterModelBase? {
        val scheme = EditorColorsManager.getInstance().globalScheme
        // A non-null followed-hyperlink style always maps to the followed hyperlink key; otherwise
        // the key is recovered from the item's highlight attributes, which may give null.
        val attributesKey = if (item.followedHyperlinkAttributes != null) CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES
            else tryRecoverKey(scheme, item.highlightAttributes)
        val hyperlinkInfo = item.hyperlinkInfo
        return if (hyperlinkInfo != null) {
            // A hyperlink is never dropped for lack of a key; it falls back to the standard
            // hyperlink attributes.
            val highlightingAttributeKey = attributesKey ?: CodeInsightColors.HYPERLINK_ATTRIBUTES
            val properties = BackendHighlighterRegistrationsHost.createDefaultProperties(highlightingAttributeKey)
            FilterHyperlinkModel(
                hyperlinkInfo.includeInOccurenceNavigation(),
                highlightingAttributeKey.toModel(),
                id,
                properties,
                item.highlightStartOffset,
                item.highlightEndOffset
            )
        } else if (attributesKey != null) {
            val properties = BackendHighlighterRegistrationsHost.createDefaultProperties(attributesKey)
            FilterHighlighterModel(
                attributesKey.toModel(),
                id,
                properties,
                item.highlightStartOffset,
                item.highlightEndOffset
            )
        } else {
            // With neither a key nor a link, the item cannot become a model, so it is logged with
            // its raw highlight attributes and skipped; the message prefix comes from the string
            // table.
            LOG.warn(decryptString(549930112, 549927699, 106971005388208L.toInt()) + item.highlightAttributes)
            null
        }
    }
}
