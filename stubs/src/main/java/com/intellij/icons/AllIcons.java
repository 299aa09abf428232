// Stand-in for the host's icon set: named icons that paint nothing, as nothing is rendered here.
package com.intellij.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class AllIcons {
  private AllIcons() {
  }

  public static final class General {
    public static final Icon BalloonError = new NamedIcon("general/balloonError");
    public static final Icon BalloonInformation = new NamedIcon("general/balloonInformation");
    public static final Icon InspectionsOK = new NamedIcon("general/inspectionsOK");
    public static final Icon ContextHelp = new NamedIcon("general/contextHelp");

    private General() {
    }
  }

  public static final class Nodes {
    public static final Icon Module = new NamedIcon("nodes/Module");

    private Nodes() {
    }
  }

  public static final class Toolwindows {
    public static final Icon ToolWindowProject = new NamedIcon("toolwindows/toolWindowProject");

    private Toolwindows() {
    }
  }

  public static final class Javaee {
    public static final Icon PersistenceEntity = new NamedIcon("javaee/persistenceEntity");

    private Javaee() {
    }
  }

  private record NamedIcon(String name) implements Icon {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  }
}
