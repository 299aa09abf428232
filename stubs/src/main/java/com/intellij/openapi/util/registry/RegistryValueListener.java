// Stand-in for the host's listener of a registry value.
package com.intellij.openapi.util.registry;

public interface RegistryValueListener {
  default void afterValueChanged(RegistryValue value) {
  }
}
