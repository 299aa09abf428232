// Stand-in for the project model's sets of Java source root kinds.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.util.Set;

public final class JavaModuleSourceRootTypes {
  public static final Set<JpsModuleSourceRootType<?>> SOURCES = Set.of(JavaSourceRootType.SOURCE, JavaSourceRootType.TEST_SOURCE);

  private JavaModuleSourceRootTypes() {
  }
}
