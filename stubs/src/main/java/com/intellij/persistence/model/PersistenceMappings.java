// Stand-in for the persistence framework's mappings: the persistent objects of a unit (from annotations or a mapping file).
package com.intellij.persistence.model;

import com.intellij.persistence.model.helpers.PersistenceMappingsModelHelper;
import com.intellij.psi.PsiManager;

public interface PersistenceMappings {
  PsiManager getPsiManager();

  PersistenceMappingsModelHelper getModelHelper();
}
