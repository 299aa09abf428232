// Stand-in for the host's JAM converter whose values are referenced from the attribute's text: one reference to the value,
// the value's element as its target, the variants for completion.
package com.intellij.jam;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;

import java.util.Collection;
import java.util.List;

public abstract class JamSimpleReferenceConverter<T> extends JamConverter<T> {
  public PsiReference[] createReferences(JamStringAttributeElement<T> context, PsiLanguageInjectionHost injectionHost) {
    return new PsiReference[]{createReference(context, injectionHost)};
  }

  protected JamSimpleReference<T> createReference(JamStringAttributeElement<T> context, PsiElement injectionHost) {
    return new JamSimpleReference<>(context, injectionHost);
  }

  public PsiElement getPsiElementFor(T target) {
    return target instanceof PsiElement element ? element : null;
  }

  public Collection<T> getVariants(JamStringAttributeElement<T> context) {
    return List.of();
  }
}
