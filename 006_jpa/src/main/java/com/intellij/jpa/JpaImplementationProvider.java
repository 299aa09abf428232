/*
 * Pairs a JPA provider's display name with its provider class name, and fixes a list of four known
 * providers.
 */
package com.intellij.jpa;

import com.intellij.openapi.module.Module;

import java.util.List;

/** A JPA provider known by name, with the class that implements it. */
public class JpaImplementationProvider {
  /**
   * List.of makes the list unmodifiable.
   */
  public static final List<JpaImplementationProvider> PROVIDERS = List.of(
    new JpaImplementationProvider("Hibernate", "org.hibernate.jpa.HibernatePersistenceProvider"),
    new JpaImplementationProvider("EclipseLink", "org.eclipse.persistence.jpa.PersistenceProvider"),
    new JpaImplementationProvider("OpenJPA", "org.apache.openjpa.persistence.PersistenceProviderImpl"),
    new JpaImplementationProvider("TopLink", "oracle.toplink.essentials.PersistenceProvider"));

  private final String myName;
  private final String myProviderClassName;

  public JpaImplementationProvider(String name, String providerClassName) {
    myName = name;
    myProviderClassName = providerClassName;
  }

  public String getName() {
    return myName;
  }

  /**
   * The module is not consulted, so every module gets the same class name.
   */
  public String getProviderClassName(Module module) {
    return myProviderClassName;
  }
}
