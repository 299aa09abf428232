// Stand-in for the YAML plugin's scalar: its value with quotes and escapes resolved.
package org.jetbrains.yaml.psi;

public interface YAMLScalar extends YAMLValue {
  String getTextValue();
}
