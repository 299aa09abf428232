// Stand-in for the Java EE plugin's name of a class that exists as javax.* and as jakarta.*.
package com.intellij.javaee.utils;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

public final class JavaeeClass implements JavaeeNames {
  private final String javax;
  private final String jakarta;

  private JavaeeClass(String javax, String jakarta) {
    this.javax = javax;
    this.jakarta = jakarta;
  }

  /** The class [javaxName] (javax.x.Y) and its jakarta twin; a name outside javax has no twin. */
  public static JavaeeClass create(String javaxName) {
    return new JavaeeClass(javaxName, javaxName.startsWith("javax.") ? "jakarta." + javaxName.substring("javax.".length()) : javaxName);
  }

  @Override
  public String javax() {
    return javax;
  }

  @Override
  public String jakarta() {
    return jakarta;
  }

  public List<String> all() {
    return javax.equals(jakarta) ? List.of(javax) : List.of(javax, jakarta);
  }

  public String fqn(JavaeeType type) {
    return type == JavaeeType.JAKARTA ? jakarta : javax;
  }

  public String fqn(Project project) {
    return fqn(JavaeeType.discover(project, this));
  }

  public String fqn(Module module) {
    return fqn(module.getProject());
  }

  public String fqn(PsiElement element) {
    return fqn(element.getProject());
  }

  @Override
  public String toString() {
    return javax;
  }
}
