// Stand-in for the host's data provider: a value by data id, or null.
package com.intellij.openapi.actionSystem;

@FunctionalInterface
public interface DataProvider {
  Object getData(String dataId);
}
