// Stand-in for the build model's resource roots: production and test resources.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public final class JavaResourceRootType implements JpsModuleSourceRootType<Object> {
  public static final JavaResourceRootType RESOURCE = new JavaResourceRootType(false);
  public static final JavaResourceRootType TEST_RESOURCE = new JavaResourceRootType(true);

  private final boolean forTests;

  private JavaResourceRootType(boolean forTests) {
    this.forTests = forTests;
  }

  public boolean isForTests() {
    return forTests;
  }
}
