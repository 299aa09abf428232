// Stand-in for the host's JVM class: its names.
package com.intellij.lang.jvm;

public interface JvmClass {
  String getName();

  String getQualifiedName();
}
