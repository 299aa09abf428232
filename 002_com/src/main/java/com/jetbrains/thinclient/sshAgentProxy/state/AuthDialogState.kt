/*
 * Holds the SSH agent dialog's choices as mutable fields that its bindings read and write. It
 * starts with local agent forwarding, once-only access and an empty key path.
 */
package com.jetbrains.thinclient.sshAgentProxy.state

import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType

/** The choice made in the SSH agent permission dialog. */
class AuthDialogState {
  class ConnectionParams {
    var forwardingType: ForwardingType = ForwardingType.LocalAgent
    var keyPath: String = ""
    var autodetectedKeyPath: String? = null
  }

  val connectionParams = ConnectionParams()
  var provideAccessType: ProvideAccessType = ProvideAccessType.Once
}
