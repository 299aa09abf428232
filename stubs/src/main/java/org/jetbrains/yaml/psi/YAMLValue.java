// Stand-in for the YAML plugin's value: a mapping, sequence or scalar.
package org.jetbrains.yaml.psi;

public interface YAMLValue extends YAMLPsiElement {
}
