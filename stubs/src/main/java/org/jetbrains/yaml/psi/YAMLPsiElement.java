// Stand-in for the YAML plugin's PSI element.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

public interface YAMLPsiElement extends PsiElement {
}
