// Stand-in for the build model's Java source roots: production and test sources.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public final class JavaSourceRootType implements JpsModuleSourceRootType<Object> {
  public static final JavaSourceRootType SOURCE = new JavaSourceRootType();
  public static final JavaSourceRootType TEST_SOURCE = new JavaSourceRootType(true);

  private final boolean forTests;

  private JavaSourceRootType() {
    this(false);
  }

  private JavaSourceRootType(boolean forTests) {
    this.forTests = forTests;
  }

  @Override
  public boolean isForTests() {
    return forTests;
  }
}
