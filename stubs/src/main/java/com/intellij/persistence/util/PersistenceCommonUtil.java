// Stand-in for the persistence framework's helpers: the facets of a project, the roles of a class in their units.
package com.intellij.persistence.util;

import com.intellij.facet.FacetManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.facet.PersistenceFacet;
import com.intellij.persistence.model.PersistenceListener;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistencePackage;
import com.intellij.persistence.model.PersistentObject;
import com.intellij.persistence.model.helpers.PersistenceMappingsModelHelper;
import com.intellij.persistence.roles.PersistenceClassRole;
import com.intellij.persistence.roles.PersistenceClassRoleEnum;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;

import java.util.ArrayList;
import java.util.List;

public final class PersistenceCommonUtil {
  private PersistenceCommonUtil() {
  }

  public static List<PersistenceFacet> getAllPersistenceFacets(Project project) {
    List<PersistenceFacet> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      result.addAll(FacetManager.getInstance(module).getFacetsByType(PersistenceFacet.class));
    }
    return result;
  }

  /** The roles [aClass] has in each unit of each facet of its project: entity, mapped superclass, embeddable, listener. */
  public static PersistenceClassRole[] getPersistenceRoles(PsiClass aClass) {
    if (aClass == null) return PersistenceClassRole.EMPTY_ARRAY;
    List<PersistenceClassRole> roles = new ArrayList<>();
    for (PersistenceFacet facet : getAllPersistenceFacets(aClass.getProject())) {
      for (PersistencePackage unit : facet.getPersistenceUnits()) {
        PersistenceMappings mappings = facet.getEntityMappings(unit);
        if (mappings == null) continue;
        PersistenceMappingsModelHelper helper = mappings.getModelHelper();
        addRoles(roles, helper.getPersistentEntities(), PersistenceClassRoleEnum.ENTITY, aClass, facet, unit);
        addRoles(roles, helper.getPersistentSuperclasses(), PersistenceClassRoleEnum.MAPPED_SUPERCLASS, aClass, facet, unit);
        addRoles(roles, helper.getPersistentEmbeddables(), PersistenceClassRoleEnum.EMBEDDABLE, aClass, facet, unit);
        for (PersistenceListener listener : helper.getPersistentListeners()) {
          if (aClass.equals(listener.getClazz().getValue())) {
            roles.add(new PersistenceClassRole(PersistenceClassRoleEnum.ENTITY_LISTENER, null, listener, facet, unit));
          }
        }
      }
    }
    return roles.toArray(PersistenceClassRole.EMPTY_ARRAY);
  }

  private static void addRoles(List<PersistenceClassRole> roles, List<? extends PersistentObject> objects, PersistenceClassRoleEnum type,
                               PsiClass aClass, PersistenceFacet facet, PersistencePackage unit) {
    for (PersistentObject object : objects) {
      if (aClass.equals(object.getClazz().getValue())) roles.add(new PersistenceClassRole(type, object, null, facet, unit));
    }
  }

  /** A browser limited to [unit] of [facet]. */
  public static PersistenceModelBrowser createFacetAndUnitModelBrowser(PersistenceFacet facet, PersistencePackage unit, PersistentObject object) {
    return new PersistenceModelBrowser(facet, unit);
  }

  /** The entity type an attribute of [type] refers to: the element of a collection, the value of a map, else the type. */
  public static PsiType getTargetEntityType(PsiType type) {
    JavaTypeInfo info = new JavaTypeInfo(type, null);
    return info.containerType != null && info.parameters.length > 0 ? info.parameters[0] : type instanceof PsiClassType ? type : null;
  }
}
