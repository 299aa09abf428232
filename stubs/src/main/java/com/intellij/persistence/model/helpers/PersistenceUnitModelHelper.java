// Stand-in for the persistence framework's view of a persistence unit.
package com.intellij.persistence.model.helpers;

import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.util.xml.GenericValue;

import java.util.List;
import java.util.Properties;

public interface PersistenceUnitModelHelper {
  GenericValue<Boolean> getExcludeUnlistedClasses();

  String getPersistenceProviderName();

  PersistenceMappings getAdditionalMapping();

  <V extends PersistenceMappings> List<? extends GenericValue<V>> getMappingFiles(Class<V> mappingsClass);

  List<? extends GenericValue<PsiFile>> getJarFiles();

  List<? extends GenericValue<PsiClass>> getClasses();

  List<? extends GenericValue<PsiPackage>> getPackages();

  GenericValue<String> getDataSourceName();

  Properties getPersistenceUnitProperties();
}
