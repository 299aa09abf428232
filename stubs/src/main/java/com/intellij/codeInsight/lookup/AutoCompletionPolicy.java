// Stand-in for the host's rule whether a single completion variant is inserted without asking.
package com.intellij.codeInsight.lookup;

public enum AutoCompletionPolicy { SETTINGS_DEPENDENT, NEVER_AUTOCOMPLETE, ALWAYS_AUTOCOMPLETE }
