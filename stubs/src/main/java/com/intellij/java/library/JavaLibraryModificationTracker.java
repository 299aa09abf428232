// Stand-in for the host's tracker of changes to a project's Java libraries: libraries are the project's files here,
// so it counts every change of them.
package com.intellij.java.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiManager;

public final class JavaLibraryModificationTracker implements ModificationTracker {
  private final Project project;

  private JavaLibraryModificationTracker(Project project) {
    this.project = project;
  }

  /**
   * A new tracker on each call here; the host keeps one per project.
   */
  public static JavaLibraryModificationTracker getInstance(Project project) {
    return new JavaLibraryModificationTracker(project);
  }

  @Override
  public long getModificationCount() {
    return PsiManager.getInstance(project).getModificationTracker().getModificationCount();
  }
}
