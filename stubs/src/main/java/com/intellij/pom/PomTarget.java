// Stand-in for the host's POM target: something that can be navigated to and renamed.
package com.intellij.pom;

public interface PomTarget {
  boolean isValid();
}
