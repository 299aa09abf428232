// Stand-in for an obfuscated host holder: the object it holds, none until the host sets one.
package com.intellij.ide.K;

public final class U {
  private static volatile Object value;

  private U() {
  }

  public static Object K() {
    return value;
  }

  public static void set(Object newValue) {
    value = newValue;
  }
}
