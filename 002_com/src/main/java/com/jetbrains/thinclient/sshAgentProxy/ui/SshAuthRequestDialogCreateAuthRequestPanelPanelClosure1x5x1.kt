package com.jetbrains.thinclient.sshAgentProxy.ui

import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import kotlin.reflect.KMutableProperty0

/** The access type that the combo box is bound to. */
internal class SshAuthRequestDialogCreateAuthRequestPanelPanelClosure1x5x1(state: AuthDialogState) :
  KMutableProperty0<ProvideAccessType> by state::provideAccessType
