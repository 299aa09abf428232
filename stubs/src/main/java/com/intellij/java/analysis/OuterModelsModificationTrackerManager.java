// Stand-in for the host's tracker of changes to the models outside Java code: here every PSI change counts.
package com.intellij.java.analysis;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiManager;

public final class OuterModelsModificationTrackerManager {
  private OuterModelsModificationTrackerManager() {
  }

  public static ModificationTracker getTracker(Project project) {
    return PsiManager.getInstance(project).getModificationTracker();
  }
}
