// Stand-in for the host's in-memory file: a name and text.
package com.intellij.testFramework;

import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends com.intellij.openapi.vfs.LightVirtualFile {
  private final String name;

  public LightVirtualFile(String name, CharSequence content) {
    super(name, content);
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public byte[] contentsToByteArray() {
    // The text is always encoded as UTF-8 here, while the IntelliJ Platform encodes it with the
    // file's charset.
    return getContent().toString().getBytes(StandardCharsets.UTF_8);
  }
}
