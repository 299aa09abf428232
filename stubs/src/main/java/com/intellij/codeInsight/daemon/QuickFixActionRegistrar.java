// Stand-in for the host's collector of the quick fixes offered for a problem.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.intention.IntentionAction;

@FunctionalInterface
public interface QuickFixActionRegistrar {
  void register(IntentionAction action);
}
