// Stand-in for the host's description of a save dialog.
package com.intellij.openapi.fileChooser;

public class FileSaverDescriptor {
  private final String title;
  private final String description;

  /**
   * Extensions are dropped, unlike the host's descriptor.
   */
  public FileSaverDescriptor(String title, String description, String... extensions) {
    this.title = title;
    this.description = description;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }
}
