// Stand-in for the persistence framework's role of a class in one unit of one facet.
package com.intellij.persistence.roles;

import com.intellij.persistence.facet.PersistenceFacet;
import com.intellij.persistence.model.PersistenceListener;
import com.intellij.persistence.model.PersistencePackage;
import com.intellij.persistence.model.PersistentObject;

public record PersistenceClassRole(PersistenceClassRoleEnum getType, PersistentObject getPersistentObject,
                                   PersistenceListener getEntityListener, PersistenceFacet getFacet, PersistencePackage getPersistenceUnit) {
  public static final PersistenceClassRole[] EMPTY_ARRAY = new PersistenceClassRole[0];

  public String getTitle() {
    return getType.getTitle();
  }
}
