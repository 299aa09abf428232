// Stand-in for the host's action that creates a file from a named template in the folder of the context.
package com.intellij.ide.fileTemplates.actions;

import com.intellij.ide.actions.CreateFileFromTemplateDialog;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.jps.model.java.JavaSourceRootType;

import java.util.HashMap;
import java.util.Map;

public abstract class CustomCreateFromTemplateAction extends AnAction {
  private final String templateName;

  protected CustomCreateFromTemplateAction(String templateName) {
    this.templateName = templateName;
  }

  protected void customizeBuilder(CreateFileFromTemplateDialog.Builder builder, PsiDirectory directory) {
  }

  protected String getDefaultTemplateProperty() {
    return null;
  }

  protected PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir) {
    return createFileFromTemplate(name, template, dir, getDefaultTemplateProperty(), true, Map.of(), Map.of());
  }

  /**
   * Adds the file [name] made from [template] with NAME, PACKAGE_NAME and [extraTemplateProperties] to [dir]. There is no
   * editor to open it in, nor live templates, here.
   */
  protected PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir, String defaultTemplateProperty,
                                           boolean openFile, Map<String, String> liveTemplateDefaultValues,
                                           Map<String, String> extraTemplateProperties) {
    Map<String, String> properties = new HashMap<>(extraTemplateProperties);
    properties.put("NAME", name);
    properties.put("PACKAGE_NAME", packageName(dir));
    PsiFile file = PsiFileFactory.getInstance(dir.getProject()).createFileFromText(name + "." + template.getExtension(), template.getText(properties));
    return (PsiFile)dir.add(file);
  }

  /** The folder's path below the module's source root that holds it, with dots. */
  private static String packageName(PsiDirectory dir) {
    Module module = ModuleUtilCore.findModuleForFile(dir.getVirtualFile(), dir.getProject());
    if (module == null) return "";
    // Only production source roots are searched, so a folder under a test source root gets an
    // empty package here, where the host takes the folder's package from any source root.
    for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots(JavaSourceRootType.SOURCE)) {
      if ((dir.getPath() + "/").startsWith(root.getPath() + "/")) {
        return dir.getPath().substring(root.getPath().length()).replaceAll("^/", "").replace('/', '.');
      }
    }
    return "";
  }

  private static PsiDirectory directory(DataContext dataContext) {
    Object element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    return element instanceof PsiDirectory dir ? dir : element instanceof PsiFile file ? file.getContainingDirectory() : null;
  }

  /** Whether the context has a folder to create the file in. */
  protected boolean isAvailable(DataContext dataContext) {
    return directory(dataContext) != null;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(isAvailable(e.getDataContext()));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    PsiDirectory dir = directory(e.getDataContext());
    if (dir == null) return;
    CreateFileFromTemplateDialog.Builder builder = new CreateFileFromTemplateDialog.Builder(templateName);
    customizeBuilder(builder, dir);
    String name = builder.show();
    FileTemplate template = FileTemplateManager.getInstance(dir.getProject()).getJ2eeTemplate(templateName);
    if (name != null && !name.isEmpty() && template != null) createFileFromTemplate(name, template, dir);
  }
}
