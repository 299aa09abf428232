// Stand-in for the host's version-control file status: its name and colour.
package com.intellij.openapi.vcs;

import java.awt.Color;

public final class FileStatus {
  public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED", null);

  private final String id;
  private final Color color;

  public FileStatus(String id, Color color) {
    this.id = id;
    this.color = color;
  }

  public String getId() {
    return id;
  }

  public Color getColor() {
    return color;
  }
}
