// Stand-in for the host's category of a diagram's contents, which the user turns on and off.
package com.intellij.diagram;

import javax.swing.Icon;
import java.util.function.Supplier;

public class DiagramCategory {
  private final Supplier<String> name;
  private final Icon icon;
  private final boolean enabledByDefault;

  public DiagramCategory(Supplier<String> name, Icon icon, boolean enabledByDefault) {
    this.name = name;
    this.icon = icon;
    this.enabledByDefault = enabledByDefault;
  }

  public DiagramCategory(Supplier<String> name, Icon icon, boolean enabledByDefault, boolean inPopup) {
    this(name, icon, enabledByDefault);
  }

  public String getName() {
    return name.get();
  }

  public Icon getIcon() {
    return icon;
  }

  public boolean isEnabledByDefault() {
    return enabledByDefault;
  }
}
