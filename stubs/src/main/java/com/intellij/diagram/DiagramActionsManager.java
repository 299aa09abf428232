// Stand-in for the host's undo of diagram actions: the snapshots taken before each action, latest last.
package com.intellij.diagram;

import com.intellij.diagram.state.DiagramFullSnapshot;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class DiagramActionsManager {
  private final List<DiagramFullSnapshot> undoSnapshots = new CopyOnWriteArrayList<>();

  public static DiagramActionsManager getInstance(Project project) {
    return project.getService(DiagramActionsManager.class);
  }

  /** Records that an action changed the diagram of [builder] (and [affectedFiles]) from [before]. */
  public void actionPerformed(DiagramBuilder builder, DiagramFullSnapshot before, PsiFile[] affectedFiles) {
    undoSnapshots.add(before);
  }

  public List<DiagramFullSnapshot> getUndoSnapshots() {
    return undoSnapshots;
  }
}
