// Stand-in for the host's indexing state: nothing is indexed in the background here, so a project is never dumb.
package com.intellij.openapi.project;

public final class DumbService {
  private DumbService() {
  }

  public static boolean isDumb(Project project) {
    return false;
  }
}
