// Stand-in for the host's live template manager: the contexts of a place and whether a template fits them; no template is
// ever left running in an editor here.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Editor;

public final class TemplateManagerImpl {
  private TemplateManagerImpl() {
  }

  public static TemplateState getTemplateState(Editor editor) {
    return null;
  }

  public static java.util.Set<com.intellij.codeInsight.template.TemplateContextType> getApplicableContextTypes(
    com.intellij.codeInsight.template.TemplateActionContext context) {
    return com.intellij.codeInsight.template.TemplateContextType.Companion.at(context.getFile(), context.getStartOffset());
  }

  public static boolean isApplicable(TemplateImpl template, java.util.Set<com.intellij.codeInsight.template.TemplateContextType> types) {
    return types.stream().anyMatch(type -> template.getContexts().contains(type.getContextId()));
  }
}
