/*
 * Shows one dialog per persistence unit, listing the project's data sources by name, and stores
 * the chosen data source's id on the facet for that unit. A facet that cannot be modified returns
 * false at once, with no dialog.
 */
package com.intellij.jpa.actions;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.ui.messages.MessagesService;
import com.intellij.persistence.facet.ModifiablePersistenceFacet;
import com.intellij.persistence.facet.PersistenceFacet;
import com.intellij.persistence.model.PersistencePackage;

import java.util.List;

/** Assigns data sources to the persistence units of a facet. */
public final class AssignDataSourcesAction {
  private AssignDataSourcesAction() {
  }

  /** Asks, for each unit, which of the project's data sources it uses; returns whether any was assigned. */
  public static boolean showUnitDataSourceMappingDialog(PersistenceFacet facet) {
    if (!(facet instanceof ModifiablePersistenceFacet modifiable)) return false;
    List<DbDataSource> dataSources = DbPsiFacade.getInstance(facet.getModule().getProject()).getDataSources();
    String[] options = dataSources.stream().map(DbDataSource::getName).toArray(String[]::new);
    boolean assigned = false;
    for (PersistencePackage unit : facet.getPersistenceUnits()) {
      // An unnamed unit, such as the implicit one, is shown under the module's name.
      String unitName = unit.getName().getValue() != null ? unit.getName().getValue() : facet.getModule().getName();
      // With no data sources, no dialog is shown; a negative answer, as from a closed dialog,
      // leaves the unit unchanged.
      int choice = options.length == 0 ? -1 : MessagesService.getInstance().showMessageDialog(
        facet.getModule().getProject(), "Data source of the persistence unit '" + unitName + "'", "Assign Data Sources", options, 0, null, null);
      if (choice >= 0) {
        // The choice indexes into the options, which are in the same order as the data source
        // list.
        modifiable.setDataSourceId(unit, dataSources.get(choice).getUniqueId());
        assigned = true;
      }
    }
    return assigned;
  }
}
