// Stand-in for the host's DOM manager: the typed root element of an XML file.
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.impl.DomProxies;

public final class DomManager {
  private DomManager() {
  }

  public static DomManager getDomManager(Project project) {
    // A new manager on every call; the host keeps one per project.
    return new DomManager();
  }

  /** The root tag of [file] seen as [rootClass]. */
  public <T extends DomElement> T getRootElement(XmlFile file, Class<T> rootClass) {
    return DomProxies.root(file, rootClass);
  }
}
