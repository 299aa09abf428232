// Stand-in for the host's facets of a module: framework configurations (such as JPA) that the start or a test adds.
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FacetManager {
  private static final Key<FacetManager> KEY = Key.create("facet.manager");
  private final List<Object> facets = new CopyOnWriteArrayList<>();
  private final Module module;

  private FacetManager(Module module) {
    this.module = module;
  }

  public static synchronized FacetManager getInstance(Module module) {
    FacetManager manager = module.getUserData(KEY);
    if (manager == null) module.putUserData(KEY, manager = new FacetManager(module));
    return manager;
  }

  /** A new facet of [type] for the module, not added yet. */
  public Facet<?> createFacet(FacetType<?, ?> type, String name, Facet<?> underlying) {
    return type.createFacet(module, name, underlying);
  }

  public void addFacet(Object facet) {
    facets.add(facet);
  }

  public <T> List<T> getFacetsByType(Class<T> type) {
    List<T> result = new ArrayList<>();
    for (Object facet : facets) {
      if (type.isInstance(facet)) result.add(type.cast(facet));
    }
    return result;
  }
}
