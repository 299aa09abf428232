// Stand-in for the host's in-memory virtual folder: a path; equal to any other folder of the same path.
package com.intellij.openapi.vfs;

public class LightVirtualDirectory extends LightVirtualFile {
  public LightVirtualDirectory(String path) {
    super(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path, "");
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LightVirtualDirectory d && d.getPath().equals(getPath());
  }

  @Override
  public int hashCode() {
    return getPath().hashCode();
  }
}
