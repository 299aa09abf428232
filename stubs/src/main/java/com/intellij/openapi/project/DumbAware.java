// Stand-in for the host's marker of what works while indexes are built.
package com.intellij.openapi.project;

public interface DumbAware {
}
