// Stand-in for the persistence framework's facet being edited.
package com.intellij.persistence.facet;

import com.intellij.persistence.model.PersistencePackage;

public interface ModifiablePersistenceFacet extends PersistenceFacet {
  void setDataSourceId(PersistencePackage unit, String dataSourceId);
}
