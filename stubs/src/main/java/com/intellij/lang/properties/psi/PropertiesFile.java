// Stand-in for the properties plugin's file: its properties in the order written.
package com.intellij.lang.properties.psi;

import com.intellij.lang.properties.IProperty;

import java.util.List;

public interface PropertiesFile {
  List<IProperty> getProperties();
}
