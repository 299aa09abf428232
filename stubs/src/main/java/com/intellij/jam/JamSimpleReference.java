// Stand-in for the host's reference from a JAM string attribute to the value its converter makes of the text.
package com.intellij.jam;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

public class JamSimpleReference<T> extends PsiReferenceBase<PsiElement> {
  private final JamStringAttributeElement<T> context;

  public JamSimpleReference(JamStringAttributeElement<T> context, PsiElement host) {
    super(host);
    this.context = context;
  }

  @Override
  public PsiElement resolve() {
    T value = context.getValue();
    return value == null ? null : ((JamSimpleReferenceConverter<T>)context.getConverter()).getPsiElementFor(value);
  }

  @Override
  public Object[] getVariants() {
    return ((JamSimpleReferenceConverter<T>)context.getConverter()).getVariants(context).toArray();
  }
}
