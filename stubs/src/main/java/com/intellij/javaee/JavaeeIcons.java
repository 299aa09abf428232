// Stand-in for the Java EE plugin's icons.
package com.intellij.javaee;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class JavaeeIcons {
  public static final Icon ENTITY_ICON = IconLoader.getIcon("javaee/entity.svg", JavaeeIcons.class);
  public static final Icon MAPPED_SUPERCLASS_ICON = IconLoader.getIcon("javaee/mappedSuperclass.svg", JavaeeIcons.class);
  public static final Icon EMBEDDABLE_ICON = IconLoader.getIcon("javaee/embeddable.svg", JavaeeIcons.class);
  public static final Icon ENTITY_LISTENER_ICON = IconLoader.getIcon("javaee/entityListener.svg", JavaeeIcons.class);

  private JavaeeIcons() {
  }
}
