// Stand-in for the host's creation of a file from a template: NAME and PACKAGE_NAME (the folder under its source root) set,
// the file added to the folder.
package com.intellij.ide.fileTemplates;

import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiPackage;

import java.util.HashMap;
import java.util.Map;

public final class FileTemplateUtil {
  private FileTemplateUtil() {
  }

  public static PsiElement createFromTemplate(FileTemplate template, String fileName, Map<String, String> properties, PsiDirectory directory) {
    Map<String, String> all = new HashMap<>(properties);
    all.putIfAbsent("NAME", fileName);
    PsiPackage aPackage = JavaDirectoryService.getInstance().getPackage(directory);
    all.putIfAbsent("PACKAGE_NAME", aPackage == null ? "" : aPackage.getQualifiedName());
    return directory.add(PsiFileFactory.getInstance(directory.getProject()).createFileFromText(fileName + "." + template.getExtension(), template.getText(all)));
  }
}
