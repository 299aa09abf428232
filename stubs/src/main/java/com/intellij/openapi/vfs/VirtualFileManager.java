// Stand-in for the host's virtual file manager: files are read from disk each time, so a refresh has nothing to reload.
package com.intellij.openapi.vfs;

public final class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public long refreshWithoutFileWatcher(boolean asynchronous) {
    return 0;
  }
}
