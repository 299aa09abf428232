// Stand-in for the host's separator between actions of a group: it does nothing when performed.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
  private static final Separator INSTANCE = new Separator();

  public static Separator getInstance() {
    return INSTANCE;
  }

  public static Separator create() {
    return INSTANCE;
  }

  /** A separator with [text] as its title. */
  public static Separator create(String text) {
    Separator separator = new Separator();
    separator.getTemplatePresentation().setText(text);
    return separator;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
