// Stand-in for the host's New action that creates a Java (or Kotlin) element from a template in a package: in the folder
// selected (or of the file edited) under a source root of the given kinds, it asks the dialog it builds for a name and a
// template, creates the element, post-processes it.
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import javax.swing.Icon;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public abstract class JavaCreateTemplateInPackageAction<T extends PsiElement> extends AnAction {
  private final Set<? extends JpsModuleSourceRootType<?>> sourceRootTypes;

  protected JavaCreateTemplateInPackageAction(Supplier<String> text, Supplier<String> description, Supplier<? extends Icon> icon,
                                              Set<? extends JpsModuleSourceRootType<?>> sourceRootTypes) {
    super(text, description, icon.get());
    this.sourceRootTypes = sourceRootTypes;
  }

  protected abstract void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

  protected abstract String getActionName(PsiDirectory directory, String newName, String templateName);

  protected abstract T doCreate(PsiDirectory dir, String className, String templateName);

  protected abstract PsiElement getNavigationElement(T createdElement);

  protected CreateFileFromTemplateDialog.Builder createDialogBuilder(Project project, DataContext dataContext) {
    // Gives a bare builder with an empty title, where the host builds its own new-file dialog for
    // the project.
    return new CreateFileFromTemplateDialog.Builder("");
  }

  protected void postProcess(T createdElement, String templateName, Map<String, String> customProperties) {
  }

  private static PsiDirectory directory(DataContext dataContext) {
    IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if (view != null && view.getDirectories().length > 0) return view.getDirectories()[0];
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    return file == null ? null : file.getContainingDirectory();
  }

  /** A project and a selected folder under a source root of the action's kinds. */
  protected boolean isAvailable(DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if (project == null || view == null) return false;
    for (PsiDirectory dir : view.getDirectories()) {
      if (ProjectFileIndex.getInstance(project).isUnderSourceRootOfType(dir.getVirtualFile(), sourceRootTypes)) return true;
    }
    return false;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isAvailable(e.getDataContext()));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    PsiDirectory dir = directory(e.getDataContext());
    if (project == null || dir == null) return;
    CreateFileFromTemplateDialog.Builder builder = createDialogBuilder(project, e.getDataContext());
    buildDialog(project, dir, builder);
    // The consumer passed last does nothing, so the new element is neither selected in the view
    // nor opened, unlike the host, which shows it once it is created.
    builder.show("Error", null, new CreateFileFromTemplateDialog.FileCreator<T>() {
      @Override
      public T createFile(String name, String templateName) {
        T created = doCreate(dir, name, templateName);
        if (created != null) postProcess(created, templateName, Map.of());
        return created;
      }

      @Override
      public String getActionName(String name, String templateName) {
        return JavaCreateTemplateInPackageAction.this.getActionName(dir, name, templateName);
      }
    }, created -> {});
  }
}
