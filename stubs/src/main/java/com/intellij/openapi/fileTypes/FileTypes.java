// Stand-in for the host's registry of file types by extension: a few binary ones, plain text otherwise.
package com.intellij.openapi.fileTypes;

import java.util.Set;

public final class FileTypes {
  private static final Set<String> BINARY = Set.of("class", "jar", "zip", "gz", "png", "jpg", "gif", "ico", "exe", "so", "dll");

  private FileTypes() {
  }

  public static FileType byExtension(String extension) {
    boolean binary = extension != null && BINARY.contains(extension.toLowerCase());
    // Each call makes a new type; the host's types are singletons.
    return new FileType() {
      @Override
      public String getName() {
        return binary ? "BINARY" : "PLAIN_TEXT";
      }

      @Override
      public String getDefaultExtension() {
        return extension == null ? "" : extension;
      }

      @Override
      public boolean isBinary() {
        return binary;
      }
    };
  }
}
