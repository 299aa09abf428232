// Stand-in for the host's in-place rename: the key under which an editor holds the renamer running in it.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.util.Key;

public abstract class InplaceRefactoring {
  public static final Key<InplaceRefactoring> INPLACE_RENAMER = Key.create("EditorInplaceRenamer");
}
