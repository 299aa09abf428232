// Stand-in for the host's virtual file system: the one of the in-memory files and folders of the project.
package com.intellij.openapi.vfs;

public class VirtualFileSystem {
  public static final VirtualFileSystem IN_MEMORY = new VirtualFileSystem();
}
