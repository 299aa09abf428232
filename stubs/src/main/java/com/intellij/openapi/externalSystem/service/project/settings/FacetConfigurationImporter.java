// Stand-in for the external system's importer of facets (extension point externalSystem.facetConfigurationImporter): it
// makes the facets a build script configures for a module.
package com.intellij.openapi.externalSystem.service.project.settings;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.openapi.module.Module;

import java.util.Collection;
import java.util.Map;

public interface FacetConfigurationImporter<F extends Facet<?>> {
  boolean canHandle(String typeName);

  Collection<F> process(Module module, String name, Map<String, Object> cfg, FacetManager facetManager);
}
