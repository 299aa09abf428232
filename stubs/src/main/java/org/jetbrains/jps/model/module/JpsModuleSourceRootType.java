// Stand-in for the build model's kind of a module's source root.
package org.jetbrains.jps.model.module;

public interface JpsModuleSourceRootType<P> {
  default boolean isForTests() {
    return false;
  }
}
