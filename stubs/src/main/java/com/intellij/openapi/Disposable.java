// Stand-in for the host's Disposable: something released with its parent.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
