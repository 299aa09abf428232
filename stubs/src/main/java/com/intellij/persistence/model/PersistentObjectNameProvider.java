// Stand-in for the persistence framework's names of persistent objects: an entity's name, else its class's name.
package com.intellij.persistence.model;

import com.intellij.psi.PsiClass;

public final class PersistentObjectNameProvider {
  private PersistentObjectNameProvider() {
  }

  public static String getPresentableName(Object object) {
    if (object instanceof PersistentEntity entity && entity.getName().getValue() != null) return entity.getName().getValue();
    PsiClass psiClass = object instanceof PersistentObject po ? po.getClazz().getValue() : null;
    return psiClass == null ? null : psiClass.getName();
  }
}
