// Stand-in for the YAML plugin's mapping of keys to values.
package org.jetbrains.yaml.psi;

import java.util.Collection;

public interface YAMLMapping extends YAMLValue {
  Collection<YAMLKeyValue> getKeyValues();

  default YAMLKeyValue getKeyValueByKey(String key) {
    for (YAMLKeyValue keyValue : getKeyValues()) {
      if (key.equals(keyValue.getKeyText())) return keyValue;
    }
    return null;
  }
}
