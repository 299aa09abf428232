// Stand-in for the host's comparator of file names: case-insensitive, then case-sensitive.
package com.intellij.ide.util.treeView;

import java.util.Comparator;

public final class FileNameComparator implements Comparator<String> {
  private static final FileNameComparator INSTANCE = new FileNameComparator();

  public static FileNameComparator getInstance() {
    return INSTANCE;
  }

  @Override
  public int compare(String a, String b) {
    int result = String.CASE_INSENSITIVE_ORDER.compare(a, b);
    return result != 0 ? result : a.compareTo(b);
  }
}
