// Stand-in for the YAML plugin's key: value pair.
package org.jetbrains.yaml.psi;

public interface YAMLKeyValue extends YAMLPsiElement {
  String getKeyText();

  YAMLValue getValue();
}
