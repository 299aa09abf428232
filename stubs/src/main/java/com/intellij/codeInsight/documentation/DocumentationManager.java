// Stand-in for the host's quick documentation of a project: an element's documentation (the one given, else its
// declaration) in a popup at the selected editor; a link's documentation replaces the component's.
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.ui.popup.PopupUpdateProcessor;

import java.awt.Point;
import java.util.concurrent.CompletableFuture;

/**
 * Shows documentation in a popup that replaces the previous one. Here generateDocumentation is
 * only the element's source text, escaped into a pre block, while the host builds it from the
 * language's documentation providers. The popup opens at the selected editor's top-left corner;
 * with no selected editor it is never shown.
 */
public class DocumentationManager {
  private final Project myProject;
  private JBPopup myDocInfoHint;

  public DocumentationManager(Project project) {
    myProject = project;
  }

  public static DocumentationManager getInstance(Project project) {
    return project.getService(DocumentationManager.class);
  }

  public Project getProject() {
    return myProject;
  }

  public Editor getEditor() {
    return FileEditorManager.getInstance(myProject).getSelectedTextEditor();
  }

  public JBPopup getDocInfoHint() {
    return myDocInfoHint;
  }

  public void showJavaDocInfo(PsiElement element, PsiElement original, boolean requestFocus, Runnable closeCallback) {
    doShowJavaDocInfo(CompletableFuture.completedFuture(element), requestFocus, new PopupUpdateProcessor(myProject), original, closeCallback,
                      null, false, false);
  }

  /** Replaces the shown popup; [closeCallback] runs when the new one is cancelled. */
  protected void doShowJavaDocInfo(CompletableFuture<? extends PsiElement> elementFuture, boolean requestFocus,
                                   PopupUpdateProcessor updateProcessor, PsiElement originalElement, Runnable closeCallback,
                                   String documentation, boolean useStoredPopupSize, boolean onAutoUpdate) {
    if (myDocInfoHint != null) myDocInfoHint.cancel();
    String html = documentation != null ? documentation : generateDocumentation(elementFuture.join(), originalElement);
    myDocInfoHint = new AbstractPopup(new DocumentationComponent(html), null, closeCallback == null ? null : () -> {
      closeCallback.run();
      return true;
    });
    Editor editor = getEditor();
    if (editor != null) myDocInfoHint.show(new RelativePoint(editor.getComponent(), new Point()));
  }

  public String generateDocumentation(PsiElement element, PsiElement originalElement) {
    return HtmlChunk.text(element.getText()).wrapWith("pre").toString();
  }

  public ActionCallback cancelAndFetchDocInfoByLink(DocumentationComponent component, DocumentationCollector provider) {
    PsiElement element = provider.getElement(false);
    if (element == null) return ActionCallback.REJECTED;
    component.setText(generateDocumentation(element, null));
    return ActionCallback.DONE;
  }

  /** The element of a link. */
  public static class DocumentationCollector {
    private final PsiElement myElement;

    public DocumentationCollector(PsiElement element) {
      myElement = element;
    }

    public PsiElement getElement(boolean onlyValid) {
      return onlyValid && !myElement.isValid() ? null : myElement;
    }
  }
}
