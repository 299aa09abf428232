// Stand-in for the host's new-UI switch: the stored choice in the config folder, or a one-session override.
package com.intellij.ui;

import com.intellij.openapi.application.PathManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ExperimentalUI {
  private ExperimentalUI() {
  }

  public static boolean isNewUI() {
    Boolean override = NewUiValue.getOverride();
    if (override != null) return override;
    Path file = storage();
    try {
      return !Files.exists(file) || Boolean.parseBoolean(Files.readString(file).trim());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void setNewUI(boolean value) {
    try {
      Files.createDirectories(storage().getParent());
      Files.writeString(storage(), Boolean.toString(value));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static Path storage() {
    return PathManager.getConfigDir().resolve("new-ui.txt");
  }
}
