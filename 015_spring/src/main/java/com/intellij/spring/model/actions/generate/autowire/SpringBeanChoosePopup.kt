/*
 * Shows Spring beans in a resizable, searchable tree popup; choosing a node passes it to the
 * caller's select handler through BeanPopupStep. The init block configures the tree, exposes the
 * selected member's PSI element as data, and binds keys and a context menu to the standard
 * navigation actions. It also adds a toolbar with expand, collapse, a library toggle and a view
 * options group. Toggles bound to loaderSettings call reloadModel, which reruns the bean search in
 * the background; toggles bound to viewSettings only call refreshTree. In unit test mode, showing
 * the popup instead selects the first selectable node and disposes the popup.
 */
package com.intellij.spring.model.actions.generate.autowire

import com.intellij.codeInspection.InspectionsBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.IdeBundle
import com.intellij.ide.structureView.newStructureView.StructureViewComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.ui.popup.TreePopupStep
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.spring.SpringBundle
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.popup.HintUpdateSupply
import com.intellij.ui.popup.tree.TreePopupImpl
import com.intellij.ui.tree.FilteringTreeModel
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.filtered.FilteringTreeStructure
import com.intellij.util.asSafely
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel
import kotlinx.coroutines.launch
import org.jetbrains.annotations.TestOnly

class SpringBeanChoosePopup<T : TreeNodeDelegate>(
  private val model: BeanTreeModel,
  internal val loader: BeanModelLoader<T>,
  internal val treeStructure: BeanTreeStructure,
  @NlsContexts.PopupTitle title: String,
  selectHandler: (T) -> Unit
) : TreePopupImpl(model.project, null, BeanPopupStep(model.project, title, treeStructure, selectHandler), null) {

  /**
   * The cast throws ClassCastException if the loader holds any other settings type; the toggle
   * options below read and write this object.
   */
  private val loaderSettings: BeanStructureLoaderSettings = loader.loadSettings as BeanStructureLoaderSettings
  private val viewSettings: BeanStructureViewSettings = treeStructure.viewSettings as BeanStructureViewSettings
  /**
   * The base popup's preferred focus component is the tree it built, so the cast gives that tree.
   */
  private val myTree: Tree = preferredFocusableComponent as Tree

  // created lazily from createContent(), which runs before this class' initializers
  private var toolbarActionsGroup: DefaultActionGroup? = null

  init {
    myTree.selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION
    TreeUtil.installActions(myTree)
    HintUpdateSupply.installDataContextHintUpdateSupply(myTree)
    // Only MemberNode descriptors give a PSI element; group or other nodes, and an empty
    // selection, give null. The element is computed lazily, when an action asks for it.
    setUiDataProvider { sink ->
      val selectedNode = StructureViewComponent.unwrapNavigatable(myTree.selectionPath?.lastPathComponent)
      val delegateNode = selectedNode?.asSafely<BeanTreeStructure.TreeNodeDescriptor>()?.element
      sink.lazy(CommonDataKeys.PSI_ELEMENT) {
        delegateNode?.asSafely<BeanTreeStructure.MemberNode>()?.delegate?.psiElement
      }
    }

    // Space with no modifiers runs QuickImplementations on the selected bean.
    registerAction("QuickImplementations", KeyEvent.VK_SPACE, 0, object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        // The data context is taken from the popup content, so the action sees the PSI_ELEMENT
        // supplied by the provider above.
        val actionEvent = AnActionEvent.createEvent(DataManager.getInstance().getDataContext(content), null, "unknown",
                                                    ActionUiKind.POPUP, null)
        ActionManager.getInstance().getAction("QuickImplementations").actionPerformed(actionEvent)
      }
    })

    // One binding is registered per keyboard shortcut of Edit Source; mouse or other shortcut
    // kinds are skipped.
    CommonShortcuts.getEditSource().shortcuts.filterIsInstance<KeyboardShortcut>().forEach { shortcut ->
      registerAction("EditSource", shortcut.firstKeyStroke, object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
          val actionEvent = AnActionEvent.createEvent(DataManager.getInstance().getDataContext(content), null, "unknown",
                                                      ActionUiKind.POPUP, null)
          ActionManager.getInstance().getAction("EditSource").actionPerformed(actionEvent)
        }
      })
    }

    initActionsGroup()
    // The right-click menu offers the same navigation actions as the keys bound above, plus
    // QuickJavaDoc.
    PopupHandler.installPopupMenu(myTree, createTreePopupActions(), "BeanChoosePopup")
    content.preferredSize = Dimension(500, 600)
  }

  /**
   * Unit tests have no UI to show, so the first selectable bean is picked and the popup is closed
   * instead.
   */
  override fun showInBestPositionFor(editor: Editor) {
    if (ApplicationManager.getApplication().isUnitTestMode) {
      selectFirstSelectable()
      return
    }
    super.showInBestPositionFor(editor)
  }

  private fun createTreePopupActions(): DefaultActionGroup {
    val actionManager = ActionManager.getInstance()
    val group = DefaultActionGroup()
    group.add(actionManager.getAction("EditSource"))
    group.add(actionManager.getAction("QuickJavaDoc"))
    group.add(actionManager.getAction("QuickImplementations"))
    return group
  }

  /**
   * A local tree from super.createContent() is used because the myTree field is not assigned yet
   * when this runs. The toolbar targets that tree, so its actions act on the tree's context.
   */
  override fun createContent(): JComponent {
    val myTree = super.createContent() as Tree
    val scrollPane = ScrollPaneFactory.createScrollPane(myTree)
    val panel = JPanel(BorderLayout())
    val toolbar = ActionManager.getInstance().createActionToolbar("SpringBeanPopupToolbar", getOrCreateToolbarActionsGroup(), true)
    toolbar.targetComponent = myTree
    panel.add(toolbar.component, BorderLayout.NORTH)
    panel.add(scrollPane, BorderLayout.CENTER)
    return panel
  }

  /**
   * Creates the group on first call and returns the same instance afterwards, so createContent and
   * initActionsGroup share one group.
   */
  private fun getOrCreateToolbarActionsGroup(): DefaultActionGroup {
    if (toolbarActionsGroup == null) {
      toolbarActionsGroup = DefaultActionGroup()
    }
    return toolbarActionsGroup!!
  }

  /**
   * Toolbar order: expand, collapse, separator, library toggle, separator, view options dropdown.
   * Each add goes through a safe call on the shared group.
   */
  private fun initActionsGroup() {
    // Takes the shortcuts that the active keymap assigns to Expand All and scopes them to this
    // tree only.
    val expandAllAction = ExpandAllAction(myTree).apply {
      registerCustomShortcutSet(
        CustomShortcutSet(*KeymapManager.getInstance().activeKeymap.getShortcuts(IdeActions.ACTION_EXPAND_ALL)),
        myTree
      )
    }
    toolbarActionsGroup?.add(expandAllAction)

    val collapseAllAction = CollapseAllAction(myTree).apply {
      registerCustomShortcutSet(
        CustomShortcutSet(*KeymapManager.getInstance().activeKeymap.getShortcuts(IdeActions.ACTION_COLLAPSE_ALL)),
        myTree
      )
    }
    toolbarActionsGroup?.add(collapseAllAction)

    toolbarActionsGroup?.add(Separator.getInstance())

    // Searching libraries changes which beans are found, so toggling it reruns the search instead
    // of just redrawing.
    toolbarActionsGroup?.add(
      BeanToggleAction(
        title = SpringBundle.message("action.Spring.Beans.Generate.Autowiring.SearchInLibraries.Action.text"),
        option = SpringBeanChoosePopupInitActionsGroupClosure(loaderSettings),
        icon = AllIcons.ObjectBrowser.ShowLibraryContents,
        onChange = {
          reloadModel()
        }
      )
    )

    toolbarActionsGroup?.add(Separator.getInstance())

    toolbarActionsGroup?.add(viewSettingsActionGroup())
  }

  private fun viewSettingsActionGroup(): AnAction {
    // The view options dropdown has two sections. Filter toggles change the loaded beans and
    // reload, and the view toggles mostly redraw the current tree.
    val viewOptionsActions = DefaultActionGroup(InspectionsBundle.message("inspection.action.view.options"), null, AllIcons.Actions.Show).apply {
      add(Separator.create(SpringBundle.message("action.Spring.Beans.Generate.Autowiring.Filter.Separator.text")))

      add(
        BeanToggleAction(
          title = SpringBundle.message("action.Spring.Beans.Generate.Autowiring.ShowProjectBeans.Action.text"),
          option = SpringBeanChoosePopupViewSettingsActionGroupClosure(loaderSettings),
          onChange = {
            reloadModel()
          }
        )
      )

      add(
        BeanToggleAction(
          title = SpringBundle.message("action.Spring.Beans.Generate.Autowiring.ShowRepositoryBeans.Action.text"),
          option = SpringBeanChoosePopupViewSettingsActionGroupClosure3(loaderSettings),
          onChange = {
            reloadModel()
          }
        )
      )

      add(
        BeanToggleAction(
          title = SpringBundle.message("action.Spring.Beans.Generate.Autowiring.ShowServices.Action.text"),
          option = SpringBeanChoosePopupViewSettingsActionGroupClosure5(loaderSettings),
          onChange = {
            reloadModel()
          }
        )
      )

      add(Separator.create(SpringBundle.message("action.Spring.Beans.Generate.Autowiring.View.Separator.text")))

      add(
        BeanToggleAction(
          title = SpringBundle.message("action.Spring.Beans.Generate.Autowiring.ShowPackagesAction.Action.text"),
          option = SpringBeanChoosePopupViewSettingsActionGroupClosure7(viewSettings),
          onChange = {
            refreshTree()
          }
        )
      )

      add(
        BeanToggleAction(
          title = SpringBundle.message("action.Spring.Beans.Generate.Autowiring.ShowBeanImplAction.Action.text"),
          option = SpringBeanChoosePopupViewSettingsActionGroupClosure9(viewSettings),
          onChange = {
            refreshTree()
          }
        )
      )
      // Grouping is stored in loaderSettings, so unlike the two toggles above it triggers a full
      // reload.
      add(
        BeanToggleAction(
          title = SpringBundle.message("action.Spring.Beans.Generate.Autowiring.UseGroupsAction.Action.text"),
          option = SpringBeanChoosePopupViewSettingsActionGroupClosure11(loaderSettings),
          onChange = {
            reloadModel()
          }
        )
      )
      add(
        BeanToggleAction(
          title = SpringBundle.message("action.Spring.Beans.Generate.Autowiring.ViewSuperClassesAction.Action.text"),
          option = SpringBeanChoosePopupViewSettingsActionGroupClosure13(loaderSettings),
          onChange = {
            reloadModel()
          }
        )
      )

      // Marks the group as a popup, so it appears as one dropdown button on the toolbar rather
      // than inline actions.
      setPopup(true)
    }
    return viewOptionsActions
  }

  private fun reloadModel() {
    // Runs in the model's coroutine scope under a background progress titled for the bean search,
    // so the popup stays responsive. The work itself is delegated to the closure, which receives
    // this popup.
    model.coroutineScope.launch {
      withBackgroundProgress(project, SpringBundle.message("AutowireBeanGenerateAction.search.beans.progress.title"),
                             SpringBeanChoosePopupReloadModelClosure1x1(this@SpringBeanChoosePopup))
    }
  }

  /**
   * Rebuild comes before refilter so the filter runs over the freshly built nodes. Then the model
   * is invalidated asynchronously, and every node is expanded so results are not hidden in
   * collapsed branches.
   */
  internal fun refreshTree() {
    val filteringTreeModel = myTree.model as FilteringTreeModel
    (filteringTreeModel.treeStructure as FilteringTreeStructure).rebuild()
    (filteringTreeModel.treeStructure as FilteringTreeStructure).refilter()
    filteringTreeModel.invalidateAsync()
    TreeUtil.expandAll(myTree)
  }

  /**
   * After the speed search text changes, the filtered model is updated first, so the selection
   * moves to the first item that still matches.
   */
  override fun onSpeedSearchPatternChanged() {
    (myTree.model as FilteringTreeModel).updateTree(myTree, true, null)
    selectFirstSelectableItem()
  }

  override fun isResizable(): Boolean = true

  @TestOnly
  private fun selectFirstSelectable() {
    // Pre-order depth-first walk that leaves out the starting node. Example: root with children A
    // (child A1) and B gives [A, A1, B].
    fun collectNodes(currentNode: Any): List<Any> {
      val result = mutableListOf<Any>()
      val childCount = myTree.model.getChildCount(currentNode)
      for (i in 0 until childCount) {
        val child = myTree.model.getChild(currentNode, i)!!
        result.add(child)
        result.addAll(collectNodes(child))
      }
      return result
    }

    // Picks the first node in that order whose user object the step reports as selectable. If none
    // is found, or it is not a DefaultMutableTreeNode, nothing happens.
    val node = collectNodes(myTree.model.root).firstOrNull {
      val userObject = extractUserObject(it)
      myStep.asSafely<TreePopupStep<*>>()?.isSelectable(userObject, userObject) == true
    }.asSafely<DefaultMutableTreeNode>() ?: return

    // path from the root down to the found node
    val path = generateSequence(node) { it.parent.asSafely<DefaultMutableTreeNode>() }
      .filterNotNull()
      .toList()
      .reversed()
      .toTypedArray()
    // Walking parents upward from A1 gives [A1, A, root], and reversing it gives the root-first
    // path [root, A, A1] that TreePath expects.
    myTree.selectionPath = TreePath(path)
    // Acts like a user's choice, so the select handler runs. The popup is then disposed, but only
    // if not already disposed.
    handleSelect(true, null)
    if (!Disposer.isDisposed(this)) {
      Disposer.dispose(this)
    }
  }

  /**
   * Shortcuts for this action are attached in initActionsGroup.
   */
  private class CollapseAllAction(val myTree: Tree) : AnAction(
    IdeBundle.messagePointer("action.collapse.all"),
    AllIcons.Actions.Collapseall
  ) {

    override fun actionPerformed(e: AnActionEvent) {
      // Collapses the tree through TreeUtil with 1 as the level argument.
      TreeUtil.collapseAll(myTree, 1)
    }
  }

  private class ExpandAllAction(val myTree: Tree) : AnAction(
    IdeBundle.messagePointer("action.expand.all"),
    AllIcons.Actions.Expandall
  ) {
    override fun actionPerformed(e: AnActionEvent) {
      // Also used by refreshTree, so expanding everything here matches the state after each
      // refresh.
      TreeUtil.expandAll(myTree)
    }
  }
}
