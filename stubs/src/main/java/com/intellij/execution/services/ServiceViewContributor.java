// Stand-in for the host's Services-view contributor: a node's descriptor and its child services.
package com.intellij.execution.services;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface ServiceViewContributor<T> {
  ExtensionPointName<ServiceViewContributor<?>> CONTRIBUTOR_EP_NAME = new ExtensionPointName<>("com.intellij.serviceViewContributor");

  ServiceViewDescriptor getViewDescriptor(Project project);

  List<T> getServices(Project project);

  ServiceViewDescriptor getServiceDescriptor(Project project, T service);

  default ServiceViewEmptyTreeSuggestion getEmptyTreeSuggestion() {
    return null;
  }

  /** The registered root contributor of the given class, or null. */
  static <T extends ServiceViewContributor<?>> T findRootContributor(Class<T> contributorClass) {
    for (ServiceViewContributor<?> contributor : CONTRIBUTOR_EP_NAME.getExtensionList()) {
      if (contributorClass.isInstance(contributor)) return contributorClass.cast(contributor);
    }
    return null;
  }
}
