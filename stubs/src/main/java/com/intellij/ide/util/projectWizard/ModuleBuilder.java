// Stand-in for the host's module builder of the New Project wizard: its steps, the project and the module's roots.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;

import javax.swing.Icon;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public abstract class ModuleBuilder {
  private String contentEntryPath;
  private Sdk moduleJdk;

  public abstract ModuleType<?> getModuleType();

  public abstract String getBuilderId();

  public abstract String getPresentableName();

  public abstract String getDescription();

  public abstract Icon getNodeIcon();

  public int getWeight() {
    return 0;
  }

  public ModuleWizardStep[] createWizardSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
    return new ModuleWizardStep[0];
  }

  public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
    return null;
  }

  public ModuleWizardStep modifyProjectTypeStep(SettingsStep settingsStep) {
    return null;
  }

  public List<Class<? extends ModuleWizardStep>> getIgnoredSteps() {
    return new ArrayList<>();
  }

  public boolean isSuitableSdkType(SdkTypeId sdkType) {
    return true;
  }

  public String getContentEntryPath() {
    return contentEntryPath;
  }

  public void setContentEntryPath(String contentEntryPath) {
    this.contentEntryPath = contentEntryPath;
  }

  /**
   * Always null in this stub, which has no setter, unlike the host's builder, which returns the
   * SDK chosen in the wizard.
   */
  public Sdk getModuleJdk() {
    return moduleJdk;
  }

  /** A new project in the folder [path]. */
  public Project createProject(String name, String path) {
    // The name is ignored here, unlike the host, which gives the new project that name.
    return new ProjectImpl(ApplicationImpl.getInstance(), Path.of(path));
  }

  public void setupModule(Module module) {
    setupRootModel(new ModifiableRootModel(module));
  }

  public abstract void setupRootModel(ModifiableRootModel modifiableRootModel);

  /** Adds the content root at the content entry path. */
  protected ContentEntry doAddContentEntry(ModifiableRootModel modifiableRootModel) {
    return contentEntryPath == null ? null : modifiableRootModel.addContentEntry(contentEntryPath);
  }
}
