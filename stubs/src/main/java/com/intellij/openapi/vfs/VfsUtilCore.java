// Stand-in for the host's virtual file helpers: ancestry and relative paths by path, URLs of paths.
package com.intellij.openapi.vfs;

public class VfsUtilCore {
  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    String a = ancestor.getPath(), f = file.getPath();
    return !strict && a.equals(f) || f.startsWith(a.endsWith("/") ? a : a + "/");
  }

  /** The path of [file] under [ancestor] ("" for the folder itself), or null when it is not under it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    if (!isAncestor(ancestor, file, false)) return null;
    return file.getPath().equals(ancestor.getPath()) ? "" : file.getPath().substring(ancestor.getPath().length()).replaceFirst("^/", "");
  }

  public static String pathToUrl(String path) {
    return "file://" + path;
  }
}
