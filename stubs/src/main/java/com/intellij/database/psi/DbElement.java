// Stand-in for the database plugin's PSI of a database object.
package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.psi.PsiNamedElement;

public interface DbElement extends PsiNamedElement {
  DasObject getDasObject();

  DbDataSource getDataSource();
}
