// Stand-in for the host's message bundle that plugins extend.
package com.intellij;

public class DynamicBundle extends AbstractBundle {
  public DynamicBundle(String pathToBundle) {
    super(DynamicBundle.class, pathToBundle);
  }

  public DynamicBundle(Class<?> bundleClass, String pathToBundle) {
    super(bundleClass, pathToBundle);
  }
}
