// Stand-in for the host's manager of a tool window's contents.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentManager {
  JComponent getComponent();

  void addContent(Content content);

  boolean removeContent(Content content, boolean dispose);

  Content[] getContents();

  int getContentCount();

  Content getSelectedContent();

  void setSelectedContent(Content content);

  void addContentManagerListener(ContentManagerListener listener);
}
