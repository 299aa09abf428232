/*
 * Supplies a persistence unit model for a module from its JPA configuration instead of a
 * descriptor file. Most unit elements are fixed empty lists, nulls or false; only the classes,
 * provider name and properties come from live data. Properties are gathered from every
 * PersistenceUnitPropertiesProvider extension into named profiles, which are rebuilt on each read.
 * The active profile name is kept as user data on the configuration object. Its keys are rewritten
 * into the chosen provider's notation.
 */
package com.intellij.jpa.model.implicit;

import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.jpa.JpaImplementationProvider;
import com.intellij.jpa.PersistenceUnitPropertiesProvider;
import com.intellij.jpa.facet.JpaFacet;
import com.intellij.jpa.facet.JpaModuleConfiguration;
import com.intellij.jpa.model.common.persistence.mapping.EntityMappings;
import com.intellij.jpa.providers.HibernateProvider;
import com.intellij.jpa.util.JpaUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.persistence.model.PersistenceListener;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.helpers.PersistenceUnitModelHelper;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.GenericValue;
import com.intellij.util.xml.ReadOnlyGenericValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualPersistenceUnitModelHelper implements PersistenceUnitModelHelper {
  /**
   * Keeps the active profile on the configuration object, so every read and write of it goes
   * through myFacet rather than this helper.
   */
  private static final Key<String> PROPERTY_PROFILE_KEY = Key.create("virtual.unit.property.profile");

  /**
   * Maps profile location to its properties; replaced wholesale by updatePropertyProfiles rather
   * than edited in place.
   */
  private Map<String, Properties> myPropertyProfiles;
  private final JpaModuleConfiguration myFacet;

  @Deprecated
  public VirtualPersistenceUnitModelHelper(JpaFacet jpaFacet) {
    this((JpaModuleConfiguration)jpaFacet);
  }

  public VirtualPersistenceUnitModelHelper(JpaModuleConfiguration facet) {
    myFacet = facet;
    myPropertyProfiles = new HashMap<>();
  }

  @Override
  public GenericValue<Boolean> getExcludeUnlistedClasses() {
    // Unlisted classes are never excluded, since the class list is built from annotated entities.
    return ReadOnlyGenericValue.getInstance(Boolean.FALSE);
  }

  @Override
  @Nullable
  public String getPersistenceProviderName() {
    // Looks up the configured default provider; if no provider matches that name, falls back to
    // the Hibernate provider class name for the module.
    final JpaImplementationProvider provider = JpaUtil.findProviderByName(myFacet.getDefaultJPAProviderName());
    return provider != null ? provider.getProviderClassName(myFacet.getModule()) : HibernateProvider.getProvider(myFacet.getModule());
  }

  @Override
  @Nullable
  public PersistenceMappings getAdditionalMapping() {
    return null;
  }

  @Override
  @NotNull
  public <V extends PersistenceMappings> List<? extends GenericValue<V>> getMappingFiles(Class<V> mappingsClass) {
    return ContainerUtil.emptyList();
  }

  @NotNull
  public List<? extends PersistenceListener> getPersistentListeners() {
    return ContainerUtil.emptyList();
  }

  @Override
  @NotNull
  public List<? extends GenericValue<PsiFile>> getJarFiles() {
    return ContainerUtil.emptyList();
  }
  @Override
  @NotNull
  public List<? extends GenericValue<PsiClass>> getClasses() {
    // A null mapping means the module has no annotation-based entities, so no classes are
    // reported.
    final EntityMappings objects = (EntityMappings)myFacet.getAnnotationEntityMappings();
    if (objects == null) return ContainerUtil.emptyList();
    return ContainerUtil.map(objects.getPersistentObjects(), persistentObject -> persistentObject.getClazz());
  }

  @Override
  @NotNull
  public List<? extends GenericValue<PsiPackage>> getPackages() {
    return ContainerUtil.emptyList();
  }

  @Nullable
  @Override
  public GenericValue<String> getDataSourceName() {
    return null;
  }

  public Set<String> getPropertiesSources() {
    // Refreshes first, so the returned key set belongs to the newly built map; a later refresh
    // does not change it.
    updatePropertyProfiles();
    return myPropertyProfiles.keySet();
  }

  private void updatePropertyProfiles() {
    // Merges the profiles of every extension into one map; StreamEx toMap throws
    // IllegalStateException if two extensions report the same location.
    myPropertyProfiles = StreamEx
      .of(PersistenceUnitPropertiesProvider.EP_NAME.getExtensionList())
      .flatMapToEntry(it -> it.getPropertyProfiles(myFacet.getModule()))
      .toMap();

    // Picks a default only when none is stored; a stored name missing from the new map stays
    // active.
    if (getActivePropertyProfile() == null) {
      setActivePropertyProfile(null);
    }
  }

  @NotNull
  @Override
  public Properties getPersistenceUnitProperties() {
    updatePropertyProfiles();
    // If the active name has no entry, get returns null and an empty Properties is returned.
    return useProviderSpecificKeys(myPropertyProfiles.get(getActivePropertyProfile()), myFacet.getModule());
  }

  public void setActivePropertyProfile(@Nullable String profileLocation) {
    String activeProfile = null;
    if (profileLocation == null) {
      // Takes whichever entry the map yields first; on an empty map the active profile is stored
      // as null.
      Optional<Map.Entry<String, Properties>> defaultProfile = myPropertyProfiles.entrySet().stream().findFirst();
      if (defaultProfile.isPresent()) activeProfile = defaultProfile.get().getKey();
    } else activeProfile = profileLocation;

    myFacet.putUserData(PROPERTY_PROFILE_KEY, activeProfile);
  }

  public String getActivePropertyProfile() {
    return myFacet.getUserData(PROPERTY_PROFILE_KEY);
  }

  private Properties useProviderSpecificKeys(Properties properties, Module module) {
    Properties result = new Properties();
    if (properties == null) {
      return result;
    }

    // Chosen once per call from the resolved provider name, so every key uses the same notation.
    Function<String, String> mapper = chooseProviderMapping(getPersistenceProviderName());

    for (Object key : properties.keySet()) {
      // Properties can hold non-String keys through its Hashtable methods; those are dropped.
      if (!(key instanceof String)) {
        continue;
      }

      String stringKey = mapper.apply((String)key);
      // The key is first put into provider notation, then passed through JavaeeClass resolution
      // for the module; the value is read with the original key.
      result.setProperty(adjustJavaeeFqn(stringKey, module), properties.getProperty((String)key));
    }

    return result;
  }

  private static String adjustJavaeeFqn(String propertyKey, Module module) {
    return JavaeeClass.create(propertyKey).fqn(module);
  }

  public static Function<String, String> chooseProviderMapping(String providerName) {
    // A null or unrecognised provider name leaves keys unchanged; both Hibernate provider class
    // names share one mapping.
    if (providerName == null) {
      return Function.identity();
    }

    switch (providerName) {
      case "org.hibernate.ejb.HibernatePersistence":
      case "org.hibernate.jpa.HibernatePersistenceProvider": return UnitPropertiesUtilsKt::toHibernateNotation;
      case "org.apache.openjpa.persistence.PersistenceProviderImpl": return UnitPropertiesUtilsKt::toOpenJpaNotation;
      case "oracle.toplink.essentials.PersistenceProvider": return UnitPropertiesUtilsKt::toToplinkNotation;
      case "org.eclipse.persistence.jpa.PersistenceProvider": return UnitPropertiesUtilsKt::toEclipseLinkNotation;
      default: return Function.identity();
    }
  }

  public Collection<Object> getCacheDependencies() {
    return ContainerUtil.emptyList();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VirtualPersistenceUnitModelHelper helper = (VirtualPersistenceUnitModelHelper)o;

    // Equality includes the profile map, so equals and hashCode can change after a refresh
    // replaces it.
    return Objects.equals(myPropertyProfiles, helper.myPropertyProfiles) && Objects.equals(myFacet, helper.myFacet);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myPropertyProfiles, myFacet);
  }
}
