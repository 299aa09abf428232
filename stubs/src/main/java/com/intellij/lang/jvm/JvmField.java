// Stand-in for the host's JVM field: its name and class.
package com.intellij.lang.jvm;

public interface JvmField {
  String getName();

  JvmClass getContainingClass();
}
