// Stand-in for the host's panel of the new-file popup: a kind of file offered, its icon and template.
package com.intellij.ide.actions.newclass;

import javax.swing.Icon;

public final class CreateWithTemplatesDialogPanel {
  private CreateWithTemplatesDialogPanel() {
  }

  public record TemplatePresentation(String kind, Icon icon, String templateName) {
  }
}
