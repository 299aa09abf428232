// Stand-in for the persistence framework's persistence unit.
package com.intellij.persistence.model;

import com.intellij.persistence.model.helpers.PersistenceUnitModelHelper;
import com.intellij.psi.PsiElement;
import com.intellij.util.xml.GenericValue;

public interface PersistencePackage {
  GenericValue<String> getName();

  PsiElement getIdentifyingPsiElement();

  PersistenceUnitModelHelper getModelHelper();
}
