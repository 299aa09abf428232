// Stand-in for the host's provider of the message shown for a reference that does not resolve.
package com.intellij.codeInsight.daemon;

public interface EmptyResolveMessageProvider {
  /** A MessageFormat pattern; {0} is the reference's text. */
  String getUnresolvedMessagePattern();
}
