// Stand-in for the host's facet: a framework's configuration of a module, by name.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

public abstract class Facet<C> {
  private final FacetType<?, C> type;
  private final Module module;
  private final String name;

  protected Facet(FacetType<?, C> type, Module module, String name) {
    this.type = type;
    this.module = module;
    this.name = name;
  }

  public FacetType<?, C> getType() {
    return type;
  }

  public Module getModule() {
    return module;
  }

  public String getName() {
    return name;
  }
}
