// Stand-in for the host's Java EE icons: named icons that paint nothing.
package com.intellij.java.ultimate.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class JavaUltimateIcons {
  private JavaUltimateIcons() {
  }

  public static final class Javaee {
    public static final Icon PersistenceAttribute = IconLoader.getIcon("/javaee/persistenceAttribute.svg", Javaee.class);
    public static final Icon PersistenceEmbeddable = IconLoader.getIcon("/javaee/persistenceEmbeddable.svg", Javaee.class);
    public static final Icon PersistenceMappedSuperclass = IconLoader.getIcon("/javaee/persistenceMappedSuperclass.svg", Javaee.class);
    public static final Icon PersistenceEntity = IconLoader.getIcon("/javaee/persistenceEntity.svg", Javaee.class);
    public static final Icon PersistenceId = IconLoader.getIcon("/javaee/persistenceId.svg", Javaee.class);
    public static final Icon PersistenceRelationship = IconLoader.getIcon("/javaee/persistenceRelationship.svg", Javaee.class);
    public static final Icon EmbeddedAttributeOverlay = IconLoader.getIcon("/javaee/embeddedAttributeOverlay.svg", Javaee.class);
    public static final Icon InheritedAttributeOverlay = IconLoader.getIcon("/javaee/inheritedAttributeOverlay.svg", Javaee.class);

    private Javaee() {
    }
  }
}
