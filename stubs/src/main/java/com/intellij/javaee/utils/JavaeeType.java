// Stand-in for the Java EE plugin's namespace choice: javax.* or jakarta.*, as the project's sources use.
package com.intellij.javaee.utils;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiJavaFileImpl;

public enum JavaeeType {
  JAVAX("javax."), JAKARTA("jakarta.");

  private final String prefix;
  /** The root package: javax or jakarta. */
  public final String pkg;

  JavaeeType(String prefix) {
    this.prefix = prefix;
    this.pkg = prefix.substring(0, prefix.length() - 1);
  }

  public String getPrefix() {
    return prefix;
  }

  /** JAKARTA when a Java file of the project imports the jakarta variant of [javaeeClass]'s package, else JAVAX. */
  public static JavaeeType discover(Project project, JavaeeNames javaeeClass) {
    String jakartaPackage = javaeeClass.jakarta().substring(0, javaeeClass.jakarta().lastIndexOf('.') + 1);
    for (PsiFile file : PsiManager.getInstance(project).getFiles()) {
      if (file instanceof PsiJavaFileImpl javaFile && javaFile.getImports().stream().anyMatch(i -> i.startsWith(jakartaPackage))) return JAKARTA;
    }
    return JAVAX;
  }

  public static JavaeeType discover(PsiElement element, JavaeeNames javaeeClass) {
    return discover(element.getProject(), javaeeClass);
  }

  public static JavaeeType discover(Module module, JavaeeNames javaeeClass) {
    return discover(module.getProject(), javaeeClass);
  }
}
