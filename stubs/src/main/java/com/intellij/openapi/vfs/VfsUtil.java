// Stand-in for the host's virtual file helpers: refresh marks, paths relative to a folder, folders made on demand.
package com.intellij.openapi.vfs;

import java.util.ArrayList;
import java.util.List;

public final class VfsUtil {
  private VfsUtil() {
  }

  /** Marks the files for a refresh; returns those that were marked (all that exist). */
  public static List<VirtualFile> markDirty(boolean recursive, boolean reloadChildren, VirtualFile... files) {
    List<VirtualFile> marked = new ArrayList<>();
    for (VirtualFile file : files) {
      if (file != null && file.isValid()) marked.add(file);
    }
    return marked;
  }

  /** The folder at [path]; in-memory folders exist as soon as they are named. */
  public static VirtualFile createDirectoryIfMissing(VirtualFileSystem fileSystem, String path) {
    // Nothing is made on disk here, unlike the host, which creates the folder.
    return new LightVirtualDirectory(path.replace('\\', '/'));
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    return VfsUtilCore.getRelativePath(file, ancestor);
  }
}
