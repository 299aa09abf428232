// Stand-in for the persistence framework's manipulator of a relationship attribute.
package com.intellij.persistence.model.manipulators;

public interface PersistentRelationshipAttributeManipulator {
  void setMappedByAndInverse(String targetAttributeName, boolean inverse);
}
