// Stand-in for the host's "select in" target: a view that can show a given file.
package com.intellij.ide;

public interface SelectInTarget {
  String toString();
}
