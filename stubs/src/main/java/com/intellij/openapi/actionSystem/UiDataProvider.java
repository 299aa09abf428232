// Stand-in for the host's UI data provider: a component puts its values into a sink.
package com.intellij.openapi.actionSystem;

public interface UiDataProvider {
  void uiDataSnapshot(DataSink sink);
}
