/*
 * Decides whether a template applies to the current data context. The context must hold a module
 * and a selected directory that lies inside one of that module's source roots of the given kinds.
 */
package com.intellij.ws.rest.actions;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

final class RSTemplatesHelper {
  private RSTemplatesHelper() {
  }

  /** Whether the folder of the context lies in a source root of the context's module of one of [rootTypes]. */
  static boolean isTemplateAvailable(DataContext dataContext, Set<? extends JpsModuleSourceRootType<?>> rootTypes) {
    final Module module = PlatformCoreDataKeys.MODULE.getData(dataContext);
    final PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    // No module, or a selected element that is not a directory, means the template is not offered.
    if (module == null || !(element instanceof PsiDirectory directory)) return false;
    for (JpsModuleSourceRootType<?> rootType : rootTypes) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots(rootType)) {
        // The trailing slashes limit the match to whole path segments. A directory
        // /a/src/main/java lies under root /a/src/main, but /a/src/mainx does not. A root itself
        // also matches.
        if ((directory.getPath() + "/").startsWith(root.getPath() + "/")) return true;
      }
    }
    // Reached when nothing matches, including when rootTypes is empty.
    return false;
  }
}
