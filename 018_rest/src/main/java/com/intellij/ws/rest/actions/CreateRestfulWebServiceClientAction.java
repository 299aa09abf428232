/*
 * Adds a new-file action that creates a class from the "JAX-RS Client" file template and proposes
 * "Client" as the default name. The module that owns the target directory picks the package family
 * passed to the template as JAVAEE_TYPE. The action is offered only when the base class allows it,
 * a module is in the data context, and the template helper accepts plain source roots.
 */
package com.intellij.ws.rest.actions;

import com.intellij.ide.actions.CreateFileFromTemplateDialog;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.actions.CustomCreateFromTemplateAction;
import com.intellij.javaee.utils.JavaeeType;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.ws.rest.constants.RSAnnotations;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.java.JavaSourceRootType;

final class CreateRestfulWebServiceClientAction extends CustomCreateFromTemplateAction {
  private static final String CLIENT_TEMPLATE_NAME = "JAX-RS Client";

  CreateRestfulWebServiceClientAction() {
    super(CLIENT_TEMPLATE_NAME);
  }

  protected void customizeBuilder(CreateFileFromTemplateDialog.@NotNull Builder builder, @NotNull PsiDirectory directory) {
    builder.setDefaultText("Client");
  }

  protected PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir) {
    final Module module = ModuleUtilCore.findModuleForFile(dir.getVirtualFile(), dir.getProject());
    // Falls back to JAVAX when the directory belongs to no module, because then there is nothing
    // to discover from.
    final JavaeeType javaeeType = module != null ? JavaeeType.discover(module, RSAnnotations.PATH) : JavaeeType.JAVAX;
    // JAVAEE_TYPE is the only extra attribute passed, and its value is the pkg field of the chosen
    // type.
    return createFileFromTemplate(name, template, dir, this.getDefaultTemplateProperty(), true, Collections.emptyMap(),
                                  Map.of("JAVAEE_TYPE", javaeeType.pkg));
  }

  @Override
  protected boolean isAvailable(@NotNull DataContext dataContext) {
    final Module module = PlatformCoreDataKeys.MODULE.getData(dataContext);
    // Short-circuit order means the template helper is never consulted without a module. Test
    // roots are not in the accepted root set.
    return super.isAvailable(dataContext) &&
           module != null &&
           RSTemplatesHelper.isTemplateAvailable(dataContext, Set.of(JavaSourceRootType.SOURCE));
  }
}
