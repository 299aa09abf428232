// Stand-in for the persistence framework's helpers around data sources.
package com.intellij.persistence.util;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.facet.PersistenceFacet;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistencePackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PersistenceUtil {
  private PersistenceUtil() {
  }

  /** The data sources assigned to the units whose mappings are [mappings]. */
  public static Collection<DbDataSource> getDataSources(PersistenceMappings mappings) {
    Project project = mappings.getPsiManager().getProject();
    List<DbDataSource> result = new ArrayList<>();
    for (PersistenceFacet facet : PersistenceCommonUtil.getAllPersistenceFacets(project)) {
      for (PersistencePackage unit : facet.getPersistenceUnits()) {
        if (!mappings.equals(facet.getEntityMappings(unit))) continue;
        DbDataSource dataSource = DbPsiFacade.getInstance(project).findDataSource(facet.getDataSourceId(unit));
        if (dataSource != null) result.add(dataSource);
      }
    }
    return result;
  }
}
