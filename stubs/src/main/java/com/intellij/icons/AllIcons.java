// Stand-in for the host's icon set: named icons that paint nothing, as nothing is rendered here.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader.PathIcon;

import javax.swing.Icon;

public final class AllIcons {
  private AllIcons() {
  }

  public static final class Actions {
    public static final Icon ChangeView = new PathIcon("actions/changeView");
    public static final Icon Execute = new PathIcon("actions/execute");
    public static final Icon Refresh = new PathIcon("actions/refresh");
    public static final Icon Suspend = new PathIcon("actions/suspend");
    public static final Icon NewFolder = new PathIcon("actions/newFolder");
    public static final Icon Show = new PathIcon("actions/show");
    public static final Icon Expandall = new PathIcon("actions/expandall");
    public static final Icon Collapseall = new PathIcon("actions/collapseall");

    private Actions() {
    }
  }

  public static final class Debugger {
    public static final Icon Console = new PathIcon("debugger/console");

    private Debugger() {
    }
  }

  public static final class Ide {
    public static final Icon Readonly = new PathIcon("ide/readonly");

    private Ide() {
    }
  }

  public static final class Modules {
    public static final Icon Split = new PathIcon("modules/split");
    public static final Icon SourceRoot = new PathIcon("modules/sourceRoot");
    public static final Icon TestRoot = new PathIcon("modules/testRoot");

    private Modules() {
    }
  }

  public static final class Nodes {
    public static final Icon DoneMark = new PathIcon("nodes/doneMark");
    public static final Icon ErrorMark = new PathIcon("nodes/errorMark");
    public static final Icon ProcessMark = new PathIcon("nodes/processMark");
    public static final Icon WarningMark = new PathIcon("nodes/warningMark");
    public static final Icon Module = new PathIcon("nodes/Module");
    public static final Icon Method = new PathIcon("nodes/method");
    public static final Icon Field = new PathIcon("nodes/field");

    private Nodes() {
    }
  }

  public static final class General {
    public static final Icon Warning = new PathIcon("general/warning");
    public static final Icon BalloonError = new PathIcon("general/balloonError");
    public static final Icon BalloonInformation = new PathIcon("general/balloonInformation");
    public static final Icon InspectionsOK = new PathIcon("general/inspectionsOK");
    public static final Icon ContextHelp = new PathIcon("general/contextHelp");

    private General() {
    }
  }

  public static final class Toolwindows {
    public static final Icon ToolWindowProject = new PathIcon("toolwindows/toolWindowProject");

    private Toolwindows() {
    }
  }

  public static final class Javaee {
    public static final Icon PersistenceEntity = new PathIcon("javaee/persistenceEntity");

    private Javaee() {
    }
  }

  public static final class RunConfigurations {
    public static final Icon TestMark = new PathIcon("runConfigurations/testMark");

    private RunConfigurations() {
    }
  }

  public static final class ObjectBrowser {
    public static final Icon ShowLibraryContents = new PathIcon("objectBrowser/showLibraryContents");

    private ObjectBrowser() {
    }
  }
}
