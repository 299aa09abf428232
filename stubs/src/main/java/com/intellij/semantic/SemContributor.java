// Stand-in for the host's contributor of semantic element providers (extension point com.intellij.semContributor).
package com.intellij.semantic;

import com.intellij.openapi.project.Project;

public abstract class SemContributor {
  public abstract void registerSemProviders(SemRegistrar registrar, Project project);
}
