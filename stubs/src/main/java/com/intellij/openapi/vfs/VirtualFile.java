// Stand-in for the host's virtual file: a path, a name and a writable flag.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public abstract String getName();

  public abstract String getPath();

  public abstract boolean isWritable();

  public abstract void setWritable(boolean writable);

  public boolean isValid() {
    return true;
  }

  public boolean isDirectory() {
    return false;
  }

  public VirtualFileSystem getFileSystem() {
    return VirtualFileSystem.IN_MEMORY;
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  /** The path of the folder that holds this file. */
  public String getParentPath() {
    String path = getPath();
    int slash = path.lastIndexOf('/');
    return slash <= 0 ? "/" : path.substring(0, slash);
  }

  public FileType getFileType() {
    return FileTypes.byExtension(getExtension());
  }

  /**
   * Every file throws here, LightVirtualFile included although it holds text, unlike the platform,
   * where each file returns its bytes.
   */
  public byte[] contentsToByteArray() throws IOException {
    throw new IOException("No contents: " + getPath());
  }

  public Path toNioPath() {
    return Path.of(getPath());
  }

  public String getUrl() {
    return "file://" + getPath();
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }
}
