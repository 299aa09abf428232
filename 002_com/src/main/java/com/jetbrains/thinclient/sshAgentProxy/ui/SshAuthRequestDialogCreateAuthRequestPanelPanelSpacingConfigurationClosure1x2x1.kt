package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.ui.dsl.builder.SpacingConfiguration

/** The tight spacing of the requester's pid and executable rows. */
internal class SshAuthRequestDialogCreateAuthRequestPanelPanelSpacingConfigurationClosure1x2x1 : SpacingConfiguration {
  /**
   * No vertical gap, so the rows sit directly under each other.
   */
  override val verticalComponentGap: Int = 0
  override val horizontalSmallGap: Int = 4
}
