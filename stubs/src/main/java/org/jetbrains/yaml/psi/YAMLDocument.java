// Stand-in for the YAML plugin's document.
package org.jetbrains.yaml.psi;

public interface YAMLDocument extends YAMLPsiElement {
  YAMLValue getTopLevelValue();
}
