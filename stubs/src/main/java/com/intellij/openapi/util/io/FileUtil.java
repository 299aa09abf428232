// Stand-in for the host's file path helpers.
package com.intellij.openapi.util.io;

public final class FileUtil {
  private FileUtil() {
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }
}
