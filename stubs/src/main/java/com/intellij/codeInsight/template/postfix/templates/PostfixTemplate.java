// Stand-in for the host's postfix template: typed as .key after an expression, it rewrites that expression.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public abstract class PostfixTemplate {
  private final String key;
  private final String example;

  protected PostfixTemplate(String name, String example) {
    this.key = "." + name;
    this.example = example;
  }

  public String getKey() {
    return key;
  }

  public String getExample() {
    return example;
  }

  /** Whether the template applies to the expression [context] before the key. */
  public abstract boolean isApplicable(PsiElement context, Document copyDocument, int newOffset);

  public abstract void expand(PsiElement context, Editor editor);
}
