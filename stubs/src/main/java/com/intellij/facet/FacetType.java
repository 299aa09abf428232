// Stand-in for the host's kind of facet (extension point facetType), which creates the facets of its kind.
package com.intellij.facet;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

public abstract class FacetType<F extends Facet<C>, C> {
  private static final ExtensionPointName<FacetType<?, ?>> EP_NAME = new ExtensionPointName<>("com.intellij.facetType");
  private final String stringId;

  protected FacetType(String stringId) {
    this.stringId = stringId;
  }

  public String getStringId() {
    return stringId;
  }

  public abstract F createFacet(Module module, String name, Facet<?> underlyingFacet);

  public static <T extends FacetType<?, ?>> T findInstance(Class<T> type) {
    for (FacetType<?, ?> facetType : EP_NAME.getExtensionList()) {
      if (type.isInstance(facetType)) return type.cast(facetType);
    }
    throw new IllegalArgumentException("No facet type " + type.getName());
  }
}
