// Stand-in for the host's module manager of a project: the modules that the start or a test adds.
package com.intellij.openapi.module;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class ModuleManager {
  private final CopyOnWriteArrayList<Module> modules = new CopyOnWriteArrayList<>();

  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  public Module[] getModules() {
    return modules.toArray(new Module[0]);
  }

  public Module addModule(Module module) {
    modules.addIfAbsent(module);
    return module;
  }
}
