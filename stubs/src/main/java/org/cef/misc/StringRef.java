// Stand-in for JCEF's string out-parameter.
package org.cef.misc;

public class StringRef {
  private String value;

  public String get() {
    return value;
  }

  public void set(String value) {
    this.value = value;
  }
}
