// Stand-in for the persistence framework's manipulator of mappings: adds persistent classes.
package com.intellij.persistence.model.manipulators;

import com.intellij.openapi.module.Module;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistencePackage;
import com.intellij.persistence.model.PersistentEmbeddable;
import com.intellij.persistence.model.PersistentEntity;
import com.intellij.persistence.model.PersistentSuperclass;
import com.intellij.psi.PsiDirectory;

public interface PersistenceMappingsManipulator<T extends PersistenceMappings> extends PersistenceManipulator<T> {
  PersistentEntity addEntity(Module module, PsiDirectory directory, PersistencePackage unit, String qualifiedClassName, String entityName);

  PersistentSuperclass addSuperclass(PsiDirectory directory, PersistencePackage unit, String qualifiedClassName);

  PersistentEmbeddable addEmbeddable(PsiDirectory directory, PersistencePackage unit, String qualifiedClassName);
}
