// Stand-in for the host's registrar of injected places: a language and the ranges of hosts that hold its text.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

public interface MultiHostRegistrar {
  MultiHostRegistrar startInjecting(Language language);

  MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange rangeInsideHost);

  void doneInjecting();
}
