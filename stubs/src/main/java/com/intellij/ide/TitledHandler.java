// Stand-in for the host's handler whose action has its own title.
package com.intellij.ide;

public interface TitledHandler {
  String getActionTitle();
}
