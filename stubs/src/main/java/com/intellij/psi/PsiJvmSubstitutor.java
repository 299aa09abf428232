// Stand-in for the host's JVM view of a PSI substitutor.
package com.intellij.psi;

import com.intellij.lang.jvm.types.JvmSubstitutor;
import com.intellij.openapi.project.Project;

public class PsiJvmSubstitutor implements JvmSubstitutor {
  private final Project project;
  private final PsiSubstitutor substitutor;

  public PsiJvmSubstitutor(Project project, PsiSubstitutor substitutor) {
    this.project = project;
    this.substitutor = substitutor;
  }

  public PsiSubstitutor getPsiSubstitutor() {
    return substitutor;
  }

  public Project getProject() {
    return project;
  }
}
