package com.jetbrains.rdserver.vfs

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileId
import java.util.concurrent.ConcurrentHashMap

private val FILE_IDS_KEY = Key.create<ConcurrentHashMap<String, RdFileId>>("rdserver.vfs.fileIds")

/** The id this file has for the client of [session], given on first request; none for a file that is gone. */
fun VirtualFile.bind(session: ClientAppSession): RdFileId? {
  if (!isValid) return null
  // Locking the session makes two first calls share one map.
  val ids = synchronized(session) {
    session.getUserData(FILE_IDS_KEY) ?: ConcurrentHashMap<String, RdFileId>().also { session.putUserData(FILE_IDS_KEY, it) }
  }
  // Under the map's lock, size + 1 is never given twice: the first file gets 1, the second 2. Ids
  // are per session and per url.
  return synchronized(ids) { ids.getOrPut(url) { RdFileId(ids.size + 1) } }
}
