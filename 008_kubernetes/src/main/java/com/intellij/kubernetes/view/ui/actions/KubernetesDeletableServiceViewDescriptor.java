package com.intellij.kubernetes.view.ui.actions;

import com.intellij.execution.services.ServiceViewDescriptor;

/** A node that the delete action removes through its remover; the confirmation names it by [getDeletableName]. */
public interface KubernetesDeletableServiceViewDescriptor extends ServiceViewDescriptor {
  /**
   * The name that the delete confirmation shows for this node.
   */
  String getDeletableName();
}
