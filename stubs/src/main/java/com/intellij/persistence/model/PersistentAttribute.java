// Stand-in for the persistence framework's attribute of a persistent class.
package com.intellij.persistence.model;

import com.intellij.jam.model.common.CommonModelElement;
import com.intellij.persistence.model.helpers.PersistentAttributeModelHelper;
import com.intellij.util.xml.GenericValue;

public interface PersistentAttribute extends CommonModelElement {
  GenericValue<String> getName();

  PersistentAttributeModelHelper getAttributeModelHelper();
}
