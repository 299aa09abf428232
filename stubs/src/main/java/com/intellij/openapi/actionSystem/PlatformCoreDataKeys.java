// Stand-in for the host's core data keys of selections.
package com.intellij.openapi.actionSystem;

public final class PlatformCoreDataKeys {
  public static final DataKey<java.awt.Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
  public static final DataKey<Object> SELECTED_ITEM = DataKey.create("selectedItem");
  public static final DataKey<Object[]> SELECTED_ITEMS = DataKey.create("selectedItems");
  public static final DataKey<com.intellij.openapi.module.Module> MODULE = DataKey.create("module");

  private PlatformCoreDataKeys() {
  }
}
