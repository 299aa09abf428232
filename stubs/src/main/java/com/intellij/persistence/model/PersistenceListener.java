// Stand-in for the persistence framework's entity listener.
package com.intellij.persistence.model;

import com.intellij.psi.PsiClass;
import com.intellij.util.xml.GenericValue;

public interface PersistenceListener {
  GenericValue<PsiClass> getClazz();
}
