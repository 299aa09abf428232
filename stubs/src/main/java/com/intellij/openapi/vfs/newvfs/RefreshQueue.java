// Stand-in for the host's refresh queue: files are read from disk each time, so a refresh only runs its finish callback.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public final class RefreshQueue {
  private static final RefreshQueue INSTANCE = new RefreshQueue();

  public static RefreshQueue getInstance() {
    return INSTANCE;
  }

  public void refresh(boolean async, boolean recursive, Runnable finishRunnable, Collection<? extends VirtualFile> files) {
    // Runs the callback at once even when async, unlike the host.
    if (finishRunnable != null) finishRunnable.run();
  }

  public void refresh(boolean async, boolean recursive, Runnable finishRunnable, ModalityState state, Collection<? extends VirtualFile> files) {
    refresh(async, recursive, finishRunnable, files);
  }
}
