// Stand-in for the host's live template manager: no template is ever left running in an editor here.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Editor;

public final class TemplateManagerImpl {
  private TemplateManagerImpl() {
  }

  public static TemplateState getTemplateState(Editor editor) {
    return null;
  }
}
