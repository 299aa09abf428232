// Stand-in for the host's in-memory virtual folder: a path; equal to any other folder of the same path.
package com.intellij.openapi.vfs;

public class LightVirtualDirectory extends VirtualFile {
  private final String path;

  public LightVirtualDirectory(String path) {
    String p = path.startsWith("/") ? path : "/" + path;
    this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
  }

  @Override
  public String getName() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public String getPath() {
    return path;
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public boolean isWritable() {
    return true;
  }

  @Override
  public void setWritable(boolean writable) {
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LightVirtualDirectory d && d.path.equals(path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }
}
