// Stand-in for the host's check of slow operations on the UI thread: nothing is checked here.
package com.intellij.util;

import com.intellij.openapi.application.AccessToken;

public final class SlowOperations {
  private SlowOperations() {
  }

  /** Allows slow operations for a known issue until the token is closed. */
  public static AccessToken knownIssue(String ytIssueId) {
    return AccessToken.EMPTY_ACCESS_TOKEN;
  }
}
