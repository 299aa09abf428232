// Stand-in for the host's action: performed with an event, updated before it is shown, reachable by shortcuts.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];


  private ShortcutSet shortcutSet;
  private final Presentation templatePresentation = new Presentation();

  public AnAction() {
  }

  public AnAction(java.util.function.Supplier<String> text, java.util.function.Supplier<String> description, javax.swing.Icon icon) {
    templatePresentation.setText(text);
    if (description != null) templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public AnAction(java.util.function.Supplier<String> text, javax.swing.Icon icon) {
    this(text, null, icon);
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /** Takes the shortcuts of [sourceAction]. */
  public final void copyFrom(AnAction sourceAction) {
    // Only the shortcut set is taken here, while the host's copyFrom also copies the template
    // presentation.
    shortcutSet = sourceAction.shortcutSet;
  }

  public final Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  /** Makes the shortcuts of [shortcutSet] perform this action while [component] has the focus. */
  public void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
    this.shortcutSet = shortcutSet;
    for (javax.swing.KeyStroke stroke : shortcutSet.getKeyStrokes()) {
      component.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, this);
      component.getActionMap().put(this, new javax.swing.AbstractAction() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent event) {
          // This context gives only the context component, unlike the host, which gives all the
          // data the component provides.
          DataContext context = dataId -> PlatformCoreDataKeys.CONTEXT_COMPONENT.getName().equals(dataId) ? component : null;
          AnActionEvent e = new AnActionEvent(context, new Presentation(), "keyboard shortcut");
          update(e);
          if (e.getPresentation().isEnabled()) AnAction.this.actionPerformed(e);
        }
      });
    }
  }

}
