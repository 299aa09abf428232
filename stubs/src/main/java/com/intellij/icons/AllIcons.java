// Stand-in for the host's icon set: named icons that paint nothing, as nothing is rendered here.
package com.intellij.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class AllIcons {
  private AllIcons() {
  }

  public static final class Actions {
    public static final Icon ChangeView = new NamedIcon("actions/changeView");
    public static final Icon Execute = new NamedIcon("actions/execute");
    public static final Icon Refresh = new NamedIcon("actions/refresh");
    public static final Icon Suspend = new NamedIcon("actions/suspend");
    public static final Icon NewFolder = new NamedIcon("actions/newFolder");
    public static final Icon Show = new NamedIcon("actions/show");
    public static final Icon Expandall = new NamedIcon("actions/expandall");
    public static final Icon Collapseall = new NamedIcon("actions/collapseall");

    private Actions() {
    }
  }

  public static final class Debugger {
    public static final Icon Console = new NamedIcon("debugger/console");

    private Debugger() {
    }
  }

  public static final class Ide {
    public static final Icon Readonly = new NamedIcon("ide/readonly");

    private Ide() {
    }
  }

  public static final class Modules {
    public static final Icon Split = new NamedIcon("modules/split");
    public static final Icon SourceRoot = new NamedIcon("modules/sourceRoot");
    public static final Icon TestRoot = new NamedIcon("modules/testRoot");

    private Modules() {
    }
  }

  public static final class Nodes {
    public static final Icon DoneMark = new NamedIcon("nodes/doneMark");
    public static final Icon ErrorMark = new NamedIcon("nodes/errorMark");
    public static final Icon ProcessMark = new NamedIcon("nodes/processMark");
    public static final Icon WarningMark = new NamedIcon("nodes/warningMark");
    public static final Icon Module = new NamedIcon("nodes/Module");
    public static final Icon Method = new NamedIcon("nodes/method");
    public static final Icon Field = new NamedIcon("nodes/field");

    private Nodes() {
    }
  }

  public static final class General {
    public static final Icon Warning = new NamedIcon("general/warning");
    public static final Icon BalloonError = new NamedIcon("general/balloonError");
    public static final Icon BalloonInformation = new NamedIcon("general/balloonInformation");
    public static final Icon InspectionsOK = new NamedIcon("general/inspectionsOK");
    public static final Icon ContextHelp = new NamedIcon("general/contextHelp");

    private General() {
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

  public static final class RunConfigurations {
    public static final Icon TestMark = new NamedIcon("runConfigurations/testMark");

    private RunConfigurations() {
    }
  }

  public static final class ObjectBrowser {
    public static final Icon ShowLibraryContents = new NamedIcon("objectBrowser/showLibraryContents");

    private ObjectBrowser() {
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
