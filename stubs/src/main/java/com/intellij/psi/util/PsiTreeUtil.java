// Stand-in for the host's tree helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type, boolean strict) {
    for (PsiElement e = element == null ? null : strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (type.isInstance(e)) return (T)e;
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type) {
    return getParentOfType(element, type, true);
  }

  /** The innermost element that holds both elements (either one included), or null when they are in different trees. */
  public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
    java.util.Set<PsiElement> parents = new java.util.HashSet<>();
    for (PsiElement e = element1; e != null; e = e instanceof PsiFile ? null : e.getParent()) parents.add(e);
    for (PsiElement e = element2; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
      if (parents.contains(e)) return e;
    }
    return null;
  }

  /** The element at the same place in [copy], a copy of the element's file, or null when there is none. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T findSameElementInCopy(T element, PsiFile copy) {
    if (element == null) return null;
    if (element.getContainingFile() == copy) return element;
    Deque<Integer> path = new ArrayDeque<>();
    for (PsiElement e = element; !(e instanceof PsiFile); e = e.getParent()) {
      if (e == null) return null;
      path.push(java.util.Arrays.asList(e.getParent().getChildren()).indexOf(e));
    }
    PsiElement e = copy;
    for (int index : path) {
      PsiElement[] children = e.getChildren();
      if (index < 0 || index >= children.length) return null;
      e = children[index];
    }
    return (T)e;
  }
}
