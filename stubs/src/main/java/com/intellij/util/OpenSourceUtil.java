// Stand-in for the host's navigation helper: navigates to each target.
package com.intellij.util;

import com.intellij.pom.Navigatable;

public final class OpenSourceUtil {
  private OpenSourceUtil() {
  }

  public static void navigate(boolean requestFocus, boolean tryNotToScroll, Navigatable... navigatables) {
    // tryNotToScroll is ignored here.
    for (Navigatable navigatable : navigatables) {
      if (navigatable.canNavigate()) navigatable.navigate(requestFocus);
    }
  }
}
