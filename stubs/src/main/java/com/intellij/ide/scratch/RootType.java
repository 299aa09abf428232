// Stand-in for the host's kind of scratch files: an id, a name, and the registered kinds by class.
package com.intellij.ide.scratch;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class RootType {
  private static final ExtensionPointName<RootType> ROOT_EP = new ExtensionPointName<>("com.intellij.scratch.rootType");
  private final String id;
  private final String displayName;

  protected RootType(String id, String displayName) {
    this.id = id;
    this.displayName = displayName;
  }

  public final String getId() {
    return id;
  }

  public final String getDisplayName() {
    return displayName;
  }

  public static <T extends RootType> T findByClass(Class<T> aClass) {
    for (RootType type : ROOT_EP.getExtensionList()) {
      if (aClass.isInstance(type)) return aClass.cast(type);
    }
    throw new AssertionError(aClass);
  }
}
