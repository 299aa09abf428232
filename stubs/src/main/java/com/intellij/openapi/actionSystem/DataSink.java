// Stand-in for the host's data sink: where a UI component puts the values that actions read.
package com.intellij.openapi.actionSystem;

public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
