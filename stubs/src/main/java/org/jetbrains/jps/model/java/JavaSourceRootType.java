// Stand-in for the build model's Java source roots: production sources.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public final class JavaSourceRootType implements JpsModuleSourceRootType<Object> {
  public static final JavaSourceRootType SOURCE = new JavaSourceRootType();

  private JavaSourceRootType() {
  }
}
