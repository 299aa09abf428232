package com.intellij.jpa.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.persistence.model.PersistenceMappings;

/** The JPA configuration of a module: its default provider and the mappings its annotations make. */
public interface JpaModuleConfiguration extends UserDataHolder {
  Module getModule();

  /** The name of the default JPA provider, or null. */
  String getDefaultJPAProviderName();

  /**
   * The mappings that the annotations of the module's classes define.
   */
  PersistenceMappings getAnnotationEntityMappings();
}
