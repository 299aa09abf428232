// Stand-in for the persistence framework's facet: a module's persistence units, their mappings and data sources.
package com.intellij.persistence.facet;

import com.intellij.openapi.module.Module;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistencePackage;

import java.util.List;

public interface PersistenceFacet {
  Module getModule();

  List<? extends PersistencePackage> getPersistenceUnits();

  PersistenceMappings getEntityMappings(PersistencePackage unit);

  String getDataSourceId(PersistencePackage unit);

  /** The qualified name of the unit's physical naming strategy, or null. */
  String getNamingStrategy(PersistencePackage unit);
}
