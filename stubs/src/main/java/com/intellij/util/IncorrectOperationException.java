// Stand-in for the host's exception of an edit that cannot be made.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException(String message) {
    super(message);
  }

  public IncorrectOperationException() {
  }
}
