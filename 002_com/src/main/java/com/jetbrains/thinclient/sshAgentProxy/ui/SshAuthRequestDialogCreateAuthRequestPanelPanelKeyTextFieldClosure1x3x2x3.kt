package com.jetbrains.thinclient.sshAgentProxy.ui

import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import kotlin.reflect.KMutableProperty0

/** The key path that the key field is bound to. */
internal class SshAuthRequestDialogCreateAuthRequestPanelPanelKeyTextFieldClosure1x3x2x3(params: AuthDialogState.ConnectionParams) :
  KMutableProperty0<String> by params::keyPath
