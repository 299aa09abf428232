// Stand-in for the host's dialog that asks for the name of a new file and its template (kind): an input dialog, or its
// default text and first fitting kind where there is no display to show one.
package com.intellij.ide.actions;

import com.intellij.ide.actions.newclass.CreateWithTemplatesDialogPanel.TemplatePresentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.InputValidatorEx;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

public final class CreateFileFromTemplateDialog {
  private CreateFileFromTemplateDialog() {
  }

  /** Makes the file of a chosen name and template. */
  public interface FileCreator<T> {
    T createFile(String name, String templateName);

    String getActionName(String name, String templateName);

    default boolean startInWriteAction() {
      return true;
    }
  }

  public static class Builder {
    private String title;
    private String defaultText = "";
    protected final List<TemplatePresentation> kinds = new ArrayList<>();
    protected BiPredicate<String, TemplatePresentation> kindSelector;
    protected InputValidator validator;

    public Builder(String title) {
      this.title = title;
    }

    public String getTitle() {
      return title;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setDefaultText(String text) {
      defaultText = text;
      return this;
    }

    public String getDefaultText() {
      return defaultText;
    }

    public Builder addKind(String kind, Icon icon, String templateName) {
      kinds.add(new TemplatePresentation(kind, icon, templateName));
      return this;
    }

    public Builder setKindSelector(BiPredicate<String, TemplatePresentation> selector) {
      kindSelector = selector;
      return this;
    }

    public Builder setValidator(InputValidator validator) {
      this.validator = validator;
      return this;
    }

    /** The name entered, or null when the dialog is cancelled. */
    public String show() {
      if (ApplicationManager.getApplication().isHeadlessEnvironment()) return defaultText;
      return JOptionPane.showInputDialog(null, "Name:", title, JOptionPane.PLAIN_MESSAGE, null, null, defaultText) instanceof String s ? s : null;
    }

    /** The kind that fits [name]: the one the selector picks, else the first. */
    protected TemplatePresentation kindFor(String name) {
      return kinds.stream().filter(k -> kindSelector != null && kindSelector.test(name, k)).findFirst().orElse(kinds.isEmpty() ? null : kinds.get(0));
    }

    /** Asks for a name and a kind and hands them to [creator]; its result goes to [consumer]. */
    public <T> void show(String errorTitle, String selectedItem, FileCreator<T> creator, Consumer<? super T> consumer) {
      // This stub ignores selectedItem, unlike the host's dialog, which preselects the kind it
      // names.
      String name = defaultText;
      TemplatePresentation kind = kindFor(name);
      if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
        JComboBox<String> kindBox = new JComboBox<>(kinds.stream().map(TemplatePresentation::kind).toArray(String[]::new));
        JTextField field = new JTextField(defaultText, 30);
        JPanel panel = new JPanel();
        panel.add(field);
        panel.add(kindBox);
        while (true) {
          if (JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
          name = field.getText();
          kind = kindBox.getSelectedIndex() < 0 ? null : kinds.get(kindBox.getSelectedIndex());
          if (validator == null || validator.canClose(name)) break;
          JOptionPane.showMessageDialog(null, validator instanceof InputValidatorEx ex ? ex.getErrorText(name) : name, errorTitle, JOptionPane.ERROR_MESSAGE);
        }
      }
      if (kind == null || name == null || name.isBlank() || validator != null && !validator.canClose(name)) return;
      // The creator is called directly here and startInWriteAction is ignored, unlike the host,
      // which creates the file in a write action when it returns true.
      consumer.accept(creator.createFile(name, kind.templateName()));
    }
  }
}
