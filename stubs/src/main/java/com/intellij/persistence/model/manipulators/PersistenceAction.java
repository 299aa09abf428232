// Stand-in for the persistence framework's action offered in its UI (create an entity, add an attribute).
package com.intellij.persistence.model.manipulators;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface PersistenceAction {
  String getActionName();

  /** Runs the action and adds the elements it made to [result]. */
  void invokeAction(Collection<PsiElement> result);

  /** Adds the elements the action will change to [elements] (for a write check before it runs). */
  default void addAffectedElements(Collection<PsiElement> elements) {
  }
}
