// Stand-in for the host's remote-servers icons.
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class RemoteServersIcons {
  public static final Icon ResumeScaled = IconManager.getInstance().getIcon("icons/resumeScaled.svg", RemoteServersIcons.class);

  private RemoteServersIcons() {
  }
}
