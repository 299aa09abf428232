// Stand-in for the host's navigation target.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  default boolean canNavigate() {
    return true;
  }
}
