// Stand-in for the host's tree popup: a tree of its step's structure; choosing a node hands its element to the step. It
// is shown in a window where there is a display.
package com.intellij.ui.popup.tree;

import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.TreePopupStep;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.tree.FilteringTreeModel;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.ui.treeStructure.filtered.FilteringTreeStructure;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;

public class TreePopupImpl implements Disposable {
  private final Project project;
  @SuppressWarnings("rawtypes") protected final TreePopupStep myStep;
  private Tree tree;
  private final JComponent content;
  private JDialog window;

  /**
   * The parent and parentValue arguments are ignored here; the host uses the parent for nested
   * popups.
   */
  public TreePopupImpl(Project project, Object parent, TreePopupStep<?> step, Object parentValue) {
    this.project = project;
    myStep = step;
    content = createContent();
  }

  public Project getProject() {
    return project;
  }

  /** The tree of the step's structure. */
  protected JComponent createContent() {
    tree = new Tree(new FilteringTreeModel(new FilteringTreeStructure(myStep.getStructure())));
    tree.setRootVisible(false);
    return tree;
  }

  public JComponent getContent() {
    return content;
  }

  public JComponent getPreferredFocusableComponent() {
    return tree;
  }

  public void registerAction(String name, int keyCode, int modifiers, Action action) {
    registerAction(name, KeyStroke.getKeyStroke(keyCode, modifiers), action);
  }

  public void registerAction(String name, KeyStroke keyStroke, Action action) {
    tree.getInputMap().put(keyStroke, name);
    tree.getActionMap().put(name, action);
  }

  /** Makes the content's data context read what [provider] puts in its sink. */
  public void setUiDataProvider(UiDataProvider provider) {
    DataManager.registerDataProvider(content, dataId -> {
      DataSink sink = new DataSink();
      provider.uiDataSnapshot(sink);
      return sink.getData(dataId);
    });
  }

  protected Object extractUserObject(Object node) {
    return node instanceof DefaultMutableTreeNode treeNode ? treeNode.getUserObject() : node;
  }

  /** Chooses the selected node, when it can be chosen: its element goes to the step and the popup closes. */
  @SuppressWarnings("unchecked")
  protected void handleSelect(boolean handleFinalChoices, InputEvent e) {
    TreePath path = tree.getSelectionPath();
    Object value = path == null ? null : extractUserObject(path.getLastPathComponent());
    if (value == null || !myStep.isSelectable(path.getLastPathComponent(), value)) return;
    myStep.onChosen(value, handleFinalChoices);
    Disposer.dispose(this);
  }

  /** Selects the first node that can be chosen. */
  protected void selectFirstSelectableItem() {
    for (int row = 0; row < tree.getRowCount(); row++) {
      Object node = tree.getPathForRow(row).getLastPathComponent();
      if (myStep.isSelectable(node, extractUserObject(node))) {
        tree.setSelectionRow(row);
        return;
      }
    }
  }

  protected void onSpeedSearchPatternChanged() {
  }

  public boolean isResizable() {
    return false;
  }

  public void showInBestPositionFor(Editor editor) {
    if (GraphicsEnvironment.isHeadless()) return;
    // The editor is ignored: the dialog opens at its default place, not next to the caret.
    window = new JDialog((java.awt.Frame)null, myStep.getTitle());
    window.setContentPane(content);
    window.setResizable(isResizable());
    window.pack();
    window.setVisible(true);
  }

  @Override
  public void dispose() {
    if (window != null) window.dispose();
  }
}
