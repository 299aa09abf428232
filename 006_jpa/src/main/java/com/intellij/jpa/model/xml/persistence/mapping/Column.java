package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;

/** The column element of a basic or id attribute. */
public interface Column extends ColumnBase {
  /**
   * length applies to strings; precision and scale apply to decimal numbers.
   */
  @Attribute("length")
  GenericAttributeValue<Integer> getLength();

  @Attribute("precision")
  GenericAttributeValue<Integer> getPrecision();

  @Attribute("scale")
  GenericAttributeValue<Integer> getScale();
}
