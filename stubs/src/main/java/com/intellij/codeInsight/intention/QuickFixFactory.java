// Stand-in for the host's factory of common Java fixes: they edit the PSI directly.
package com.intellij.codeInsight.intention;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.source.PsiMethodImpl;
import com.intellij.psi.impl.source.PsiTypeElementImpl;

/**
 * Both fixes edit one element directly. Removing a parameter leaves the call arguments, which the
 * host's signature change updates, and the return-type fix ignores fixWholeHierarchy.
 */
public class QuickFixFactory {
  private static final QuickFixFactory INSTANCE = new QuickFixFactory();

  public static QuickFixFactory getInstance() {
    return INSTANCE;
  }

  public LocalQuickFixAndIntentionActionOnPsiElement createRemoveUnusedParameterFix(PsiParameter parameter) {
    return new LocalQuickFixAndIntentionActionOnPsiElement(parameter) {
      @Override
      public String getFamilyName() {
        return "Remove parameter '" + parameter.getName() + "'";
      }

      @Override
      public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement) {
        startElement.delete();
      }
    };
  }

  public LocalQuickFixAndIntentionActionOnPsiElement createMethodReturnFix(PsiMethod method, PsiType toReturn, boolean fixWholeHierarchy) {
    return new LocalQuickFixAndIntentionActionOnPsiElement(method) {
      @Override
      public String getFamilyName() {
        return "Make '" + method.getName() + "' return '" + toReturn.getPresentableText() + "'";
      }

      @Override
      public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement) {
        PsiMethodImpl target = (PsiMethodImpl)startElement;
        target.setReturnTypeElementImpl(new PsiTypeElementImpl(project, toReturn.getCanonicalText()));
      }
    };
  }
}
