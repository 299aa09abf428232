// Stand-in for the host's providers of quick fixes for references that resolve to nothing (extension point
// codeInsight.unresolvedReferenceQuickFixProvider), and the collection of their fixes for a reference.
package com.intellij.codeInsight.quickfix;

import com.intellij.codeInsight.daemon.QuickFixActionRegistrar;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiReference;

public abstract class UnresolvedReferenceQuickFixProvider<T extends PsiReference> {
  private static final ExtensionPointName<UnresolvedReferenceQuickFixProvider<?>> EP_NAME =
    new ExtensionPointName<>("com.intellij.codeInsight.unresolvedReferenceQuickFixProvider");

  public abstract void registerFixes(T ref, QuickFixActionRegistrar registrar);

  public abstract Class<T> getReferenceClass();

  /** Lets every provider of [ref]'s class add its fixes. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void registerReferenceFixes(PsiReference ref, QuickFixActionRegistrar registrar) {
    for (UnresolvedReferenceQuickFixProvider provider : EP_NAME.getExtensionList()) {
      if (provider.getReferenceClass().isInstance(ref)) provider.registerFixes(ref, registrar);
    }
  }
}
