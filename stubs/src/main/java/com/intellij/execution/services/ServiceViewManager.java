// Stand-in for the host's Services view of a project: remembers the service last selected.
package com.intellij.execution.services;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

@Service(Service.Level.PROJECT)
public final class ServiceViewManager {
  private volatile Object selected;

  public static ServiceViewManager getInstance(Project project) {
    return project.getService(ServiceViewManager.class);
  }

  /**
   * Only records the service; activate and focus are ignored, unlike the host's view.
   */
  public Promise<Void> select(Object service, Class<?> contributorClass, boolean activate, boolean focus) {
    selected = service;
    return Promises.resolvedPromise();
  }

  public Object getSelected() {
    return selected;
  }
}
