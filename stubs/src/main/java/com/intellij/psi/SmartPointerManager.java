// Stand-in for the host's smart pointer manager: a pointer holds the element and is equal to another on the same element.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class SmartPointerManager {
  private SmartPointerManager() {
  }

  public static SmartPointerManager getInstance(Project project) {
    return new SmartPointerManager();
  }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return new Pointer<>(element);
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return new Pointer<>(element);
  }

  /**
   * Holds the element itself in this stub, unlike the host's pointer, which finds the element
   * again after a reparse.
   */
  private record Pointer<E extends PsiElement>(E element) implements SmartPsiElementPointer<E> {
    @Override
    public E getElement() {
      return element.isValid() ? element : null;
    }

    @Override
    public Project getProject() {
      return element.getProject();
    }
  }
}
