// Stand-in for the host's presentation of model elements: an element that is iconable shows its icon.
package com.intellij.util.xml;

import com.intellij.openapi.util.Iconable;

import javax.swing.Icon;

public final class ElementPresentationManager {
  private ElementPresentationManager() {
  }

  /** The name of a model element: a named PSI element's name, or the value of its getName(). */
  public static String getElementName(Object element) {
    if (element instanceof com.intellij.psi.PsiNamedElement named) return named.getName();
    try {
      Object name = element == null ? null : element.getClass().getMethod("getName").invoke(element);
      return name instanceof GenericValue<?> value ? value.getStringValue() : name == null ? null : name.toString();
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  /** The kind of a model element: its class's name without "Impl", in words ("MappedSuperclassImpl" reads "Mapped Superclass"). */
  public static String getTypeNameForObject(Object element) {
    return element.getClass().getSimpleName().replaceAll("Impl$", "").replaceAll("([a-z])([A-Z])", "$1 $2");
  }

  public static Icon getIcon(Object element) {
    return element instanceof Iconable iconable ? iconable.getIcon(0) : null;
  }
}
