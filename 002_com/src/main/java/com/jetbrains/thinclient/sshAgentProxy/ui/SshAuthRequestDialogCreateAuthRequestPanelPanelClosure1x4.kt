package com.jetbrains.thinclient.sshAgentProxy.ui

import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import kotlin.reflect.KMutableProperty0

/** The forwarding type that the radio buttons are bound to. */
internal class SshAuthRequestDialogCreateAuthRequestPanelPanelClosure1x4(params: AuthDialogState.ConnectionParams) :
  KMutableProperty0<ForwardingType> by params::forwardingType
