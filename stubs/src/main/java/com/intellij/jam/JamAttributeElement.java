// Stand-in for the host's JAM attribute: one attribute of an annotation, with its value converted.
package com.intellij.jam;

import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.util.xml.GenericValue;

public interface JamAttributeElement<T> extends GenericValue<T> {
  /** The attribute's value as written, or null when it is not written. */
  PsiAnnotationMemberValue getPsiElement();
}
