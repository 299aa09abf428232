// Stand-in for the host's registrar of semantic element providers.
package com.intellij.semantic;

import com.intellij.psi.PsiElement;

import java.util.function.Function;

public interface SemRegistrar {
  /** Makes [provider] give the element of [key] for each PSI element of [psiType]; it returns null where it has none. */
  <T, V extends PsiElement> void registerSemElementProvider(SemKey<T> key, Class<V> psiType, Function<V, ? extends T> provider);
}
