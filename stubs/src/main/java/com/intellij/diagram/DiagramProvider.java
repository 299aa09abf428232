// Stand-in for the host's diagram provider (extension point com.intellij.diagram.Provider): the managers and the data
// model of one kind of diagram.
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class DiagramProvider<T> {
  public static final ExtensionPointName<DiagramProvider<?>> EP_NAME = new ExtensionPointName<>("com.intellij.diagram.Provider");

  public static DiagramProvider<?> findByID(String id) {
    return EP_NAME.getExtensionList().stream().filter(p -> id.equals(p.getID())).findFirst().orElse(null);
  }

  public abstract String getID();

  public abstract String getActionName(boolean isPopup);

  public abstract DiagramVisibilityManager createVisibilityManager();

  public abstract DiagramNodeContentManager getNodeContentManager();

  public abstract DiagramElementManager<T> getElementManager();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public DiagramColorManager getColorManager() {
    return new DiagramColorManagerBase();
  }

  public abstract DiagramRelationshipManager<T> getRelationshipManager();

  public DiagramEdgeCreationPolicy<T> getEdgeCreationPolicy() {
    return null;
  }

  public AnAction[] getCreateNewNodeElementActions() {
    return AnAction.EMPTY_ARRAY;
  }

  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file, DiagramPresentationModel presentationModel);

  public DiagramExtras<T> getExtras() {
    return new DiagramExtras<>();
  }
}
