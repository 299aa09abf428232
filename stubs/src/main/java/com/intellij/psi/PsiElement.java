// Stand-in for the host's PSI element: a node of a file's syntax tree with its text, range and references.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;

public interface PsiElement extends UserDataHolder, Iconable {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  PsiFile getContainingFile();

  PsiElement getParent();

  PsiElement[] getChildren();

  default PsiElement getLastChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  String getText();

  TextRange getTextRange();

  default PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  default PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }

  default void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child : getChildren()) child.accept(visitor);
  }

  boolean isValid();

  default PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  /**
   * Always the whole project and libraries in this stub, unlike the host, which picks the scope by
   * the element's module.
   */
  default GlobalSearchScope getResolveScope() {
    return GlobalSearchScope.allScope(getProject());
  }

  default PsiElement getNavigationElement() {
    return this;
  }

  default Language getLanguage() {
    PsiFile file = getContainingFile();
    return file == null || file == this ? Language.ANY : file.getLanguage();
  }

  default boolean isPhysical() {
    return true;
  }

  /** Adds [element] as a child (a member to a class, a file to a folder) and returns the added element. */
  PsiElement add(PsiElement element);

  /** The child of the parent before this one, or null. */
  default PsiElement getPrevSibling() {
    PsiElement parent = getParent();
    if (parent == null) return null;
    PsiElement[] siblings = parent.getChildren();
    for (int i = 1; i < siblings.length; i++) {
      if (siblings[i] == this) return siblings[i - 1];
    }
    return null;
  }

  default PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  /** Data kept with the element; the host copies it with the element, and nothing copies PSI here. */
  default <T> void putCopyableUserData(com.intellij.openapi.util.Key<T> key, T value) {
    putUserData(key, value);
  }

  default <T> T getCopyableUserData(com.intellij.openapi.util.Key<T> key) {
    return getUserData(key);
  }

  default PsiElement replace(PsiElement newElement) {
    throw new com.intellij.util.IncorrectOperationException("Cannot replace " + this);
  }

  /** Adds [element] as a child after [anchor]; here where the element keeps an order of such children. */
  default PsiElement addAfter(PsiElement element, PsiElement anchor) {
    throw new com.intellij.util.IncorrectOperationException("Cannot add " + element + " to " + this);
  }

  /** Adds [element] as a child before [anchor]; here where the element keeps an order of such children. */
  default PsiElement addBefore(PsiElement element, PsiElement anchor) {
    throw new com.intellij.util.IncorrectOperationException("Cannot add " + element + " to " + this);
  }

  void delete();
}
