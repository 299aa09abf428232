// Stand-in for the host's local file system: a virtual file for each existing path on disk.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  public VirtualFile findFileByNioFile(Path path) {
    return Files.exists(path) ? new LocalFile(path.toAbsolutePath().normalize()) : null;
  }

  public VirtualFile refreshAndFindFileByNioFile(Path path) {
    return findFileByNioFile(path);
  }

  public VirtualFile findFileByPath(String path) {
    return findFileByNioFile(Path.of(path));
  }

  private static final class LocalFile extends VirtualFile {
    private final Path path;

    LocalFile(Path path) {
      this.path = path;
    }

    @Override
    public String getName() {
      return path.getFileName() == null ? path.toString() : path.getFileName().toString();
    }

    @Override
    public String getPath() {
      return path.toString().replace('\\', '/');
    }

    @Override
    public boolean isWritable() {
      return Files.isWritable(path);
    }

    @Override
    public void setWritable(boolean writable) {
      path.toFile().setWritable(writable);
    }

    @Override
    public boolean isValid() {
      return Files.exists(path);
    }

    @Override
    public boolean isDirectory() {
      return Files.isDirectory(path);
    }

    @Override
    public byte[] contentsToByteArray() throws IOException {
      return Files.readAllBytes(path);
    }

    @Override
    public Path toNioPath() {
      return path;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof LocalFile other && other.path.equals(path);
    }

    @Override
    public int hashCode() {
      return path.hashCode();
    }
  }
}
