// Stand-in for the YAML plugin's sequence.
package org.jetbrains.yaml.psi;

import java.util.List;

public interface YAMLSequence extends YAMLValue {
  List<YAMLValue> getItems();
}
