// Stand-in for the host's project view pane: a tree of a project with its selection, expansion and data.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProjectViewPane implements Disposable {
  protected final Project myProject;
  protected JTree myTree;
  private final List<TreePath> expandedPaths = new ArrayList<>();

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  /** A pane whose selection completes later. */
  public interface ProjectViewPaneWithAsyncSelect {
    ActionCallback selectCB(Object element, VirtualFile file, boolean requestFocus);
  }

  public abstract String getId();

  public abstract String getTitle();

  public abstract Icon getIcon();

  public abstract int getWeight();

  public abstract JComponent createComponent();

  public abstract SelectInTarget createSelectInTarget();

  public abstract ActionCallback updateFromRoot(boolean restoreExpandedPaths);

  public abstract void select(Object element, VirtualFile file, boolean requestFocus);

  public JTree getTree() {
    return myTree;
  }

  public boolean supportsManualOrder() { return false; }

  public boolean supportsAbbreviatePackageNames() { return false; }

  public boolean supportsCompactDirectories() { return false; }

  public boolean supportsFlattenModules() { return false; }

  public boolean supportsHideEmptyMiddlePackages() { return false; }

  public boolean supportsShowExcludedFiles() { return false; }

  public boolean supportsShowLibraryContents() { return false; }

  public boolean supportsShowModules() { return false; }

  public boolean supportsFoldersAlwaysOnTop() { return false; }

  public boolean supportsSortByType() { return false; }

  public boolean supportsSortByTime() { return false; }

  protected void saveExpandedPaths() {
    expandedPaths.clear();
    if (myTree == null) return;
    for (int row = 0; row < myTree.getRowCount(); row++) {
      TreePath path = myTree.getPathForRow(row);
      if (myTree.isExpanded(path)) expandedPaths.add(path);
    }
  }

  protected void restoreExpandedPaths() {
    if (myTree == null) return;
    for (TreePath path : expandedPaths) myTree.expandPath(path);
  }

  /** The selected nodes of the given type; a node may be kept as the user object of a Swing tree node. */
  public <T> List<T> getSelectedNodes(Class<T> type) {
    List<T> result = new ArrayList<>();
    TreePath[] paths = myTree == null ? null : myTree.getSelectionPaths();
    if (paths == null) return result;
    for (TreePath path : paths) {
      Object node = path.getLastPathComponent();
      if (node instanceof DefaultMutableTreeNode mutable) node = mutable.getUserObject();
      if (type.isInstance(node)) result.add(type.cast(node));
    }
    return result;
  }

  /**
   * Adds nothing to the sink in this stub, unlike the host's pane, which supplies data about its
   * selection to the actions.
   */
  public void uiDataSnapshot(DataSink sink) {
  }

  @Override
  public void dispose() {
    myTree = null;
  }
}
