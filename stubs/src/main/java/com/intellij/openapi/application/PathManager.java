// Stand-in for the host's PathManager: the home, config, system and log folders, set by system properties.
package com.intellij.openapi.application;

import java.nio.file.Path;

public final class PathManager {
  private PathManager() {
  }

  public static String getHomePath() {
    // Without idea.home.path this stub takes the working folder as home, whereas IntelliJ searches
    // upward from its own jar's location.
    return Path.of(System.getProperty("idea.home.path", System.getProperty("user.dir"))).toAbsolutePath().toString();
  }

  public static Path getConfigDir() {
    return dir("idea.config.path", "config");
  }

  public static Path getSystemDir() {
    return dir("idea.system.path", "system");
  }

  public static String getTempPath() {
    return getSystemDir().resolve("tmp").toString();
  }

  public static Path getLogDir() {
    return dir("idea.log.path", "system/log");
  }

  private static Path dir(String property, String defaultName) {
    String value = System.getProperty(property);
    if (value != null) return Path.of(value);
    return Path.of(System.getProperty("user.home"), ".devtools-host", defaultName);
  }
}
