package com.intellij.jpa.facet;

import com.intellij.persistence.facet.PersistenceFacet;

/** The editable JPA configuration. */
public final class JpaConfigurationModel {
  private JpaConfigurationModel() {
  }

  /** A facet whose changes apply to [facet]: a modifiable facet is edited in place. */
  public static PersistenceFacet createModifiablePersistenceFacet(PersistenceFacet facet) {
    // Returns the same facet, so changes take effect at once with no apply step.
    return facet;
  }
}
