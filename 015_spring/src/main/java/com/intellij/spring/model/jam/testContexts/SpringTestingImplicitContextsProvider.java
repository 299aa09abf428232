package com.intellij.spring.model.jam.testContexts;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.spring.CommonSpringModel;

import java.util.Collection;
import java.util.Set;

/** Adds the beans a test framework puts into the context of a test (extension point com.intellij.spring.testingImplicitContextsProvider). */
public abstract class SpringTestingImplicitContextsProvider {
  public static final ExtensionPointName<SpringTestingImplicitContextsProvider> EP_NAME =
    new ExtensionPointName<>("com.intellij.spring.testingImplicitContextsProvider");

  /**
   * The models added to the test's context depend on the module, the configuration and the active
   * profiles given.
   */
  public abstract Collection<CommonSpringModel> getModels(Module module, ContextConfiguration configuration, Set<String> activeProfiles);
}
