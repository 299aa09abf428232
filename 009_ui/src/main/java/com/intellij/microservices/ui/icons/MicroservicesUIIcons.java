/*
 * Holds two endpoint icons, each loaded once when the class initializes, from a classic resource
 * path plus a new-UI path. Both fields go through load, which routes a null argument or a null
 * result to the reporter, and the reporter formats a message and throws.
 */
package com.intellij.microservices.ui.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class MicroservicesUIIcons {
  @NotNull
  public static final Icon EndpointsAction = load("icons/expui/endpoints.svg", "icons/endpointsAction.svg", -1089990922, 0);
  @NotNull
  public static final Icon ToolWindowEndpoints = load("icons/expui/endpoints.svg", "icons/toolWindowEndpoints.svg", -2059494246, 2);

  @NotNull
  private static Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    if (expUIPath == null) {
      $$$reportNull$$$0(0);
    }

    if (path == null) {
      $$$reportNull$$$0(1);
    }

    // The classic path comes first here, ahead of the new-UI path, and both resolve through this
    // class's own class loader.
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, expUIPath, MicroservicesUIIcons.class.getClassLoader(), cacheKey, flags);
    if (icon == null) {
      $$$reportNull$$$0(2);
    }

    return icon;
  }

  // Index 0 and 1 report a null argument, index 2 a null return value.
  private static void $$$reportNull$$$0(int index) {
    String message = "@NotNull method %s.%s must not return null";
    switch (index) {
      case 0:
      case 1:
      default:
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
      case 2:
        break;
    }

    // Index 2 has two placeholders (class, method), so it gets two slots; indexes 0 and 1 get
    // three (parameter, class, method).
    Object[] args = new Object[(index & 2) != 0 ? 2 : 3];
    switch (index) {
      case 0:
      default:
        args[0] = "expUIPath";
        break;
      case 1:
        args[0] = "path";
        break;
      case 2:
        args[0] = "com/intellij/microservices/ui/icons/MicroservicesUIIcons";
        break;
    }

    switch (index) {
      case 0:
      case 1:
      default:
        args[1] = "com/intellij/microservices/ui/icons/MicroservicesUIIcons";
        break;
      case 2:
        args[1] = "load";
        break;
    }

    switch (index) {
      case 0:
      case 1:
      default:
        args[2] = "load";
      // Indexes 0 and 1 fall through after filling the method name, so every index reaches the
      // format-and-throw code.
      case 2:
        message = String.format(message, args);
        RuntimeException exception;
        switch (index) {
          case 0:
          case 1:
          default:
            exception = new IllegalArgumentException(message);
            break;
          case 2:
            exception = new IllegalStateException(message);
        }

        throw exception;
    }
  }
}
