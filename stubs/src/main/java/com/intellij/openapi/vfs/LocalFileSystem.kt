// Stand-in for the host's local file system: virtual files for the files and folders of this machine.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

class LocalFileSystem private constructor() {
  private class LocalFile(private val path: Path) : VirtualFile() {
    override fun getName(): String = path.fileName?.toString() ?: path.toString()
    override fun getPath(): String = path.toString().replace('\\', '/')
    override fun isWritable(): Boolean = Files.isWritable(path)
    override fun setWritable(writable: Boolean) {
      path.toFile().setWritable(writable)
    }
    override fun isValid(): Boolean = Files.exists(path)
    override fun isDirectory(): Boolean = Files.isDirectory(path)
    override fun contentsToByteArray(): ByteArray = Files.readAllBytes(path)
    override fun toNioPath(): Path = path
    override fun equals(other: Any?): Boolean = other is LocalFile && other.path == path
    override fun hashCode(): Int = path.hashCode()
  }

  fun findFileByPath(path: String): VirtualFile? = Path.of(path).takeIf { Files.exists(it) }?.let { LocalFile(it.toAbsolutePath().normalize()) }

  fun findFileByNioFile(path: Path): VirtualFile? = findFileByPath(path.toString())

  /** Files are read from disk each time, so there is nothing to refresh before the lookup. */
  fun refreshAndFindFileByNioFile(path: Path): VirtualFile? = findFileByNioFile(path)

  fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)

  fun refresh(asynchronous: Boolean) {}

  companion object {
    private val INSTANCE = LocalFileSystem()

    @JvmStatic
    fun getInstance(): LocalFileSystem = INSTANCE
  }
}
