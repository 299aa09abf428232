package com.jetbrains.rdserver.vfs

import com.intellij.openapi.diagnostic.logger
import kotlin.Unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

private val logger = logger<BackendVirtualFileExtrasSynchronizer>()

private fun <T> Flow<T>.collectLatestIn(scope: CoroutineScope, action: suspend (value: T) -> Unit) {
  scope.launch {
    collectLatest(action)
  }
}
