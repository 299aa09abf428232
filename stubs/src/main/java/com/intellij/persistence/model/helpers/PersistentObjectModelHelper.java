// Stand-in for the persistence framework's view of a persistent class's attributes.
package com.intellij.persistence.model.helpers;

import com.intellij.persistence.model.PersistentAttribute;

import java.util.List;

public interface PersistentObjectModelHelper {
  List<? extends PersistentAttribute> getAttributes();
}
