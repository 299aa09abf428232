/*
 * Keeps one module's JPA settings in memory: the annotation mappings, the implicit unit, and each
 * unit's data source id and naming strategy. The facet has exactly one unit, the implicit one, and
 * every unit shares the same annotation mappings. The implicit unit's helper looks for the
 * module's META-INF/orm.xml files anew on each call by scanning every file the PSI manager holds.
 */
package com.intellij.jpa.facet;

import com.intellij.jpa.model.annotations.mapping.JamEntityMappings;
import com.intellij.jpa.model.implicit.VirtualPersistenceUnitModelHelper;
import com.intellij.jpa.model.xml.persistence.mapping.EntityMappings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.persistence.facet.ModifiablePersistenceFacet;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistencePackage;
import com.intellij.persistence.model.helpers.PersistenceUnitModelHelper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericValue;
import com.intellij.util.xml.ReadOnlyGenericValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JPA facet of a module. With no persistence.xml its one unit is the implicit unit, whose classes are the module's
 * annotated persistent classes, whose mapping file is the module's META-INF/orm.xml and whose properties come from the
 * module's configuration files.
 */
public class JpaFacet extends UserDataHolderBase implements JpaModuleConfiguration, ModifiablePersistenceFacet {
  private final Module myModule;
  private final JamEntityMappings myMappings;
  private final PersistencePackage myImplicitUnit;
  /**
   * Keyed by the unit object; a unit that was never assigned gives null.
   */
  private final Map<PersistencePackage, String> myDataSourceIds = new HashMap<>();
  private final Map<PersistencePackage, String> myNamingStrategies = new HashMap<>();
  /**
   * Null until setDefaultJPAProviderName is called.
   */
  private String myDefaultProviderName;

  public JpaFacet(Module module) {
    myModule = module;
    myMappings = new JamEntityMappings(module);
    // Built once per facet, so the same unit object serves as a stable key in the maps.
    myImplicitUnit = new ImplicitUnit();
  }

  @Override
  public Module getModule() {
    return myModule;
  }

  @Override
  public String getDefaultJPAProviderName() {
    return myDefaultProviderName;
  }

  public void setDefaultJPAProviderName(String name) {
    myDefaultProviderName = name;
  }

  @Override
  public PersistenceMappings getAnnotationEntityMappings() {
    return myMappings;
  }

  @Override
  public List<? extends PersistencePackage> getPersistenceUnits() {
    // List.of returns an unmodifiable list on each call.
    return List.of(myImplicitUnit);
  }

  @Override
  public PersistenceMappings getEntityMappings(PersistencePackage unit) {
    // The unit is ignored, because all units share the module's annotation mappings.
    return myMappings;
  }

  @Override
  public String getDataSourceId(PersistencePackage unit) {
    return myDataSourceIds.get(unit);
  }

  @Override
  public void setDataSourceId(PersistencePackage unit, String dataSourceId) {
    myDataSourceIds.put(unit, dataSourceId);
  }

  @Override
  public String getNamingStrategy(PersistencePackage unit) {
    return myNamingStrategies.get(unit);
  }

  public void setNamingStrategy(PersistencePackage unit, String strategy) {
    myNamingStrategies.put(unit, strategy);
  }

  /** The unit of a module without persistence.xml: unnamed, so it takes the module's name. */
  private final class ImplicitUnit implements PersistencePackage {
    @Override
    public GenericValue<String> getName() {
      // A null name; callers such as the data source dialog show the module's name instead.
      return ReadOnlyGenericValue.getInstance(null);
    }

    @Override
    public PsiElement getIdentifyingPsiElement() {
      // No persistence.xml element identifies the implicit unit.
      return null;
    }

    /** The implicit unit's helper; its mapping files are the module's META-INF/orm.xml. */
    @Override
    public PersistenceUnitModelHelper getModelHelper() {
      // A new helper is created on each call.
      return new VirtualPersistenceUnitModelHelper(JpaFacet.this) {
        @Override
        public <V extends PersistenceMappings> List<? extends GenericValue<V>> getMappingFiles(Class<V> mappingsClass) {
          // The search runs only when EntityMappings or one of its supertypes is requested; any
          // other mapping class gets an empty list.
          if (!mappingsClass.isAssignableFrom(EntityMappings.class)) return List.of();
          GlobalSearchScope scope = GlobalSearchScope.moduleScope(myModule);
          List<GenericValue<V>> result = new ArrayList<>();
          for (PsiFile file : PsiManager.getInstance(myModule.getProject()).getFiles()) {
            // A file counts only when it is XML, lies in the module, and has a path ending in
            // /META-INF/orm.xml, e.g. /shop/src/main/resources/META-INF/orm.xml.
            if (file instanceof XmlFile xml && scope.contains(file.getVirtualFile()) && file.getVirtualFile().getPath().endsWith("/META-INF/orm.xml")) {
              // The DOM root is read as EntityMappings; the cast to V holds because the check
              // above ensures V is EntityMappings or a supertype.
              result.add(ReadOnlyGenericValue.getInstance(mappingsClass.cast(DomManager.getDomManager(myModule.getProject()).getRootElement(xml, EntityMappings.class))));
            }
          }
          return result;
        }
      };
    }
  }
}
