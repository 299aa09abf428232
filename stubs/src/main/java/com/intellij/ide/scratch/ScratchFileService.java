// Stand-in for the host's scratch files: each kind has a folder under the config folder.
package com.intellij.ide.scratch;

import com.intellij.openapi.application.PathManager;

public final class ScratchFileService {
  private static final ScratchFileService INSTANCE = new ScratchFileService();

  public static ScratchFileService getInstance() {
    return INSTANCE;
  }

  public String getRootPath(RootType rootType) {
    return PathManager.getConfigDir().resolve("scratches").resolve(rootType.getId()).toString();
  }
}
