// Stand-in for the host's annotation: its qualified name and attributes.
package com.intellij.psi;

public interface PsiAnnotation extends PsiAnnotationMemberValue {
  PsiAnnotation[] EMPTY_ARRAY = new PsiAnnotation[0];

  /** The name resolved through the file's imports. */
  String getQualifiedName();

  PsiNameValuePair[] getAttributes();

  default PsiAnnotationMemberValue findDeclaredAttributeValue(String name) {
    String attribute = name == null ? "value" : name;
    for (PsiNameValuePair pair : getAttributes()) {
      if (pair.getAttributeName().equals(attribute)) return pair.getValue();
    }
    return null;
  }

  default PsiAnnotationMemberValue findAttributeValue(String name) {
    // No fallback to the default, unlike the platform.
    return findDeclaredAttributeValue(name);
  }

  /** Sets the attribute to [value], or removes it when [value] is null; returns the stored value. */
  PsiAnnotationMemberValue setDeclaredAttributeValue(String name, PsiAnnotationMemberValue value);
}
