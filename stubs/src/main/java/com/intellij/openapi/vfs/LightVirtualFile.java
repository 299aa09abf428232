// Stand-in for the host's in-memory virtual file: a path and its text.
package com.intellij.openapi.vfs;

public class LightVirtualFile extends VirtualFile {
  private final String path;
  private CharSequence content;
  private boolean writable = true;

  public LightVirtualFile(String path, CharSequence content) {
    this.path = path.startsWith("/") ? path : "/" + path;
    this.content = content;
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
  public boolean isWritable() {
    return writable;
  }

  @Override
  public void setWritable(boolean writable) {
    this.writable = writable;
  }

  public CharSequence getContent() {
    return content;
  }

  public void setContent(CharSequence content) {
    this.content = content;
  }
}
