// Stand-in for the host's completion request: the element at the caret, the original one, the file, offset and editor.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * Holds a completion request's values as given, but getCompletionType always gives BASIC, unlike
 * the host, which reports the kind that was invoked.
 */
public class CompletionParameters {
  private final PsiElement position;
  private final PsiElement originalPosition;
  private final PsiFile originalFile;
  private final Editor editor;
  private final int offset;

  public CompletionParameters(PsiElement position, PsiElement originalPosition, PsiFile originalFile, Editor editor, int offset) {
    this.position = position;
    this.originalPosition = originalPosition;
    this.originalFile = originalFile;
    this.editor = editor;
    this.offset = offset;
  }

  public PsiElement getPosition() {
    return position;
  }

  public PsiElement getOriginalPosition() {
    return originalPosition;
  }

  public PsiFile getOriginalFile() {
    return originalFile;
  }

  public Editor getEditor() {
    return editor;
  }

  public int getOffset() {
    return offset;
  }

  public CompletionType getCompletionType() {
    return CompletionType.BASIC;
  }
}
