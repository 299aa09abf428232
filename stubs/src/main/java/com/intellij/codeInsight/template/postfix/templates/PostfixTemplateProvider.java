// Stand-in for the host's provider of a language's postfix templates (extension point
// com.intellij.codeInsight.template.postfixTemplateProvider).
package com.intellij.codeInsight.template.postfix.templates;

import java.util.Set;

public interface PostfixTemplateProvider {
  Set<PostfixTemplate> getTemplates();
}
