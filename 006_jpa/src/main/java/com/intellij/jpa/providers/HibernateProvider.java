package com.intellij.jpa.providers;

import com.intellij.jpa.JpaImplementationProvider;
import com.intellij.openapi.module.Module;

/** Hibernate as the JPA provider. */
public final class HibernateProvider {
  private HibernateProvider() {
  }

  /** The provider class of Hibernate for the module. */
  public static String getProvider(Module module) {
    // Relies on the Hibernate provider being first in PROVIDERS; reordering that list changes what
    // this returns.
    return JpaImplementationProvider.PROVIDERS.get(0).getProviderClassName(module);
  }
}
