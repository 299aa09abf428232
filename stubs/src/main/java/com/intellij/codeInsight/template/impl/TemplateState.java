// Stand-in for the host's state of a live template being filled in an editor.
package com.intellij.codeInsight.template.impl;

public interface TemplateState {
  void gotoEnd(boolean brokenOff);
}
