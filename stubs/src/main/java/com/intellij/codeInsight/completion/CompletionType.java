// Stand-in for the host's kind of completion.
package com.intellij.codeInsight.completion;

public enum CompletionType { BASIC, SMART }
