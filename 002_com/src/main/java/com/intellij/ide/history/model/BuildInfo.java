/*
 * Holds the values that describe the build a history entry was made by, each stored in the field
 * of the same name and never changed after construction.
 */
package com.intellij.ide.history.model;

/** A build a history entry was made by. */
public final class BuildInfo {
  private final String name;
  private final long type;
  private final String path;
  private final String buildPath;
  private final long key;
  private final char position;
  private final int version;
  private final String timing;
  private final String os;
  private final String user;

  /**
   * The arguments are stored as given, with no check for null or range.
   */
  public BuildInfo(String name, long type, String path, String buildPath, long key, char position, int version,
                   String timing, String os, String user) {
    this.name = name;
    this.type = type;
    this.path = path;
    this.buildPath = buildPath;
    this.key = key;
    this.position = position;
    this.version = version;
    this.timing = timing;
    this.os = os;
    this.user = user;
  }
}
