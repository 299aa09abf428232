// Stand-in for the host's Services-view node: presentation, id, content and the node's actions and handlers.
package com.intellij.execution.services;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataProvider;

import javax.swing.JComponent;
import java.awt.event.MouseEvent;
import java.util.List;

public interface ServiceViewDescriptor {
  ItemPresentation getPresentation();

  default String getId() {
    return getPresentation().getPresentableText();
  }

  default JComponent getContentComponent() {
    return null;
  }

  default boolean isContentPartVisible() {
    return true;
  }

  default ActionGroup getToolbarActions() {
    return null;
  }

  default ActionGroup getPopupActions() {
    return null;
  }

  default DataProvider getDataProvider() {
    return null;
  }

  default Runnable getRemover() {
    return null;
  }

  default boolean handleDoubleClick(MouseEvent event) {
    return false;
  }

  default void onNodeSelected(List<Object> selectedServices) {
  }
}
