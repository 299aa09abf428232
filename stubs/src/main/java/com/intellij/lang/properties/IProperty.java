// Stand-in for the properties plugin's property: a key and its value.
package com.intellij.lang.properties;

import com.intellij.psi.PsiElement;

public interface IProperty {
  String getKey();

  String getValue();

  PsiElement getPsiElement();
}
