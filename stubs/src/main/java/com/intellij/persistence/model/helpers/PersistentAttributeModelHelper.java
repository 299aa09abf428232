// Stand-in for the persistence framework's view of an attribute.
package com.intellij.persistence.model.helpers;

public interface PersistentAttributeModelHelper {
  boolean isIdAttribute();
}
