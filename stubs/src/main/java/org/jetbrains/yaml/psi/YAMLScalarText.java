// Stand-in for the YAML plugin's block scalar (| or >).
package org.jetbrains.yaml.psi;

public interface YAMLScalarText extends YAMLScalar {
}
