// Stand-in for the host's icon owner.
package com.intellij.openapi.util;

import javax.swing.Icon;

public interface Iconable {
  int ICON_FLAG_READ_STATUS = 0x0002;

  /**
   * Returns null in this stub, unlike the host, where this method is abstract.
   */
  default Icon getIcon(int flags) {
    return null;
  }
}
