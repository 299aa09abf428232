// Stand-in for the host's highlighting of a problem.
package com.intellij.codeInspection;

/**
 * This stub has only these constants, while IntelliJ also has LIKE_DEPRECATED and others.
 */
public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, WARNING, WEAK_WARNING, ERROR, GENERIC_ERROR, LIKE_UNUSED_SYMBOL, LIKE_UNKNOWN_SYMBOL, INFORMATION
}
