package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.jetbrains.codeWithMe.model.RdUserModel

/** Marks the following requests that this side fires itself, so that their handlers can tell them from the other side's. */
object UserRequestFollowingCookie {
  var isLocalChange: Boolean = false
    private set

  fun using(action: () -> Unit) {
    // The previous value is restored rather than false, so nested calls keep the outer call's
    // marking.
    val previous = isLocalChange
    isLocalChange = true
    try {
      action()
    }
    finally {
      // Runs even when action throws, so the flag cannot stay set.
      isLocalChange = previous
    }
  }
}

/** Whether [user] is the host's own user. */
fun isHost(user: RdUserModel): Boolean = user.userId.clientIdValue == ClientId.localId.value
