// Stand-in for the Java EE plugin's pair of names of one class: its javax.* and its jakarta.* name.
package com.intellij.javaee.utils;

public interface JavaeeNames {
  String javax();

  String jakarta();
}
