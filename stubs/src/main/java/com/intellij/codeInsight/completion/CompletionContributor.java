// Stand-in for the host's completion contributor: providers registered for the places their patterns accept.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private record Registration(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
  }

  private final List<Registration> registrations = new ArrayList<>();

  public void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
    registrations.add(new Registration(type, place, provider));
  }

  /** Adds to [result] the variants of each provider whose type and place fit [parameters]. */
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Registration registration : registrations) {
      ProcessingContext context = new ProcessingContext();
      if (registration.type() == parameters.getCompletionType() && registration.place().accepts(parameters.getPosition(), context)) {
        registration.provider().addCompletionVariants(parameters, context, result);
      }
    }
  }
}
