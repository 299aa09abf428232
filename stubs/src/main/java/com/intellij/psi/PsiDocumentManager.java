// Stand-in for the host's document manager: a file's document is the text of its tree, so commits have nothing to do.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;

public class PsiDocumentManager {
  private PsiDocumentManager() {
  }

  /**
   * A new manager per call in this stub, unlike the host, which keeps one service per project.
   */
  public static PsiDocumentManager getInstance(Project project) {
    return new PsiDocumentManager();
  }

  /**
   * A new document per call in this stub, unlike the host, which returns the file's one cached
   * document.
   */
  public Document getDocument(PsiFile file) {
    return new DocumentImpl(file);
  }

  public void commitDocument(Document document) {
  }
}
