// Stand-in for the host's common data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class CommonDataKeys {
  public static final DataKey<Project> PROJECT = DataKey.create("project");
  public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
  public static final DataKey<com.intellij.openapi.editor.Editor> EDITOR = DataKey.create("editor");
  public static final DataKey<com.intellij.psi.PsiFile> PSI_FILE = DataKey.create("psi.File");
  public static final DataKey<com.intellij.pom.Navigatable[]> NAVIGATABLE_ARRAY = DataKey.create("NavigatableArray");
  public static final DataKey<VirtualFile[]> VIRTUAL_FILE_ARRAY = DataKey.create("virtualFileArray");
  public static final DataKey<com.intellij.psi.PsiElement> PSI_ELEMENT = DataKey.create("psi.Element");

  private CommonDataKeys() {
  }
}
