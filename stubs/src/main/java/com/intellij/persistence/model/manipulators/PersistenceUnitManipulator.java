// Stand-in for the persistence framework's manipulator of a persistence unit.
package com.intellij.persistence.model.manipulators;

import com.intellij.persistence.model.PersistencePackage;
import com.intellij.psi.PsiClass;

public interface PersistenceUnitManipulator extends PersistenceManipulator<PersistencePackage> {
  void ensureClassIncluded(PsiClass aClass);
}
