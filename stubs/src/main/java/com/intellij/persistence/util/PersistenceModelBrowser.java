// Stand-in for the persistence framework's model browser: queries over the units of one facet (or all facets).
package com.intellij.persistence.util;

import com.intellij.facet.FacetManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.persistence.facet.PersistenceFacet;
import com.intellij.persistence.model.PersistentAttribute;
import com.intellij.persistence.model.PersistencePackage;
import com.intellij.persistence.model.PersistentObject;
import com.intellij.persistence.roles.PersistenceClassRole;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PersistenceModelBrowser {
  private final PersistenceFacet facet;
  private final PersistencePackage unit;

  /** A browser of [unit] of [facet]; null ones mean any. */
  public PersistenceModelBrowser(PersistenceFacet facet, PersistencePackage unit) {
    this.facet = facet;
    this.unit = unit;
  }

  public boolean acceptsRole(PersistenceClassRole role) {
    return (facet == null || Objects.equals(facet, role.getFacet())) && (unit == null || Objects.equals(unit, role.getPersistenceUnit()));
  }

  public Query<PersistentObject> queryPersistentObjects(PsiClass aClass) {
    List<PersistentObject> result = new ArrayList<>();
    for (PersistenceClassRole role : PersistenceCommonUtil.getPersistenceRoles(aClass)) {
      if (acceptsRole(role) && role.getPersistentObject() != null) result.add(role.getPersistentObject());
    }
    return new CollectionQuery<>(result);
  }

  public Query<PersistentAttribute> queryAttributes(PersistentObject object) {
    return new CollectionQuery<>(new ArrayList<>(object.getObjectModelHelper().getAttributes()));
  }

  /** The facets of the module that holds [element]. */
  public Query<PersistenceFacet> queryPersistenceFacets(PsiElement element) {
    Module module = element == null ? null : ModuleUtilCore.findModuleForPsiElement(element);
    List<PersistenceFacet> facets = module == null ? List.of() : FacetManager.getInstance(module).getFacetsByType(PersistenceFacet.class);
    return new CollectionQuery<>(facets);
  }
}
