// Stand-in for the host's in-memory file: a name and text.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
  private final String name;
  private final CharSequence content;
  private boolean writable = true;

  public LightVirtualFile(String name, CharSequence content) {
    this.name = name;
    this.content = content;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPath() {
    return "/" + name;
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

  @Override
  public byte[] contentsToByteArray() {
    return content.toString().getBytes(StandardCharsets.UTF_8);
  }
}
