// Stand-in for the host's list that is small when it holds one item; a plain list here.
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<T> extends ArrayList<T> {
  public SmartList() {
  }

  public SmartList(T element) {
    add(element);
  }
}
