/*
 * Presents one client session's tool window on the backend, implementing ToolWindowEx on top of a
 * BeToolWindow model that supplies the anchor, visibility state, stripe title, split mode and
 * close permission. Show, hide, activate, remove and the active-window query are forwarded to the
 * project's ToolWindowManager under the session's client id. Many layout, type and title setters
 * are accepted and ignored. The optional factory runs in two one-shot steps: init for setup and
 * availability, then createToolWindowContent on the first content-manager request. Runnables
 * passed to show, hide and setAvailable are queued on the application's event thread after the
 * request is made.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId.Companion.withClientId
import com.intellij.ide.impl.ContentManagerWatcher
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.InternalDecorator
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.toolWindows.toIdeaAnchor
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault

import java.awt.Rectangle
import java.awt.event.InputEvent
import java.util.function.Supplier

import javax.swing.Icon
import javax.swing.JComponent

class BackendToolWindow(private val _id: String, private val session: ClientProjectSession, private val _model: BeToolWindow, internal val toolWindowFactory: ToolWindowFactory?, private val lifetime: Lifetime) : ToolWindowEx {
  /**
   * Owns the content manager. isDisposed reports on this disposable, so disposing it marks the
   * whole window disposed.
   */
  private val _disposable: Disposable = Disposer.newDisposable()
  /**
   * Must be initialized before the init block below, because that block reads component, which
   * comes from this manager.
   */
  private val _contentManager = BackendContentManager(this)
  private val _decorator = BackendToolwindowHeaderDecorator(this)
  /**
   * Starts true and changes only through setAvailable.
   */
  private var _available: Boolean = true

  init {
    // Disposing the window's disposable also disposes the content manager.
    Disposer.register(_disposable, _contentManager)
    _decorator.add(component)
  }

  private var _icon: Icon? = null
  private var _iconModel: IconModel? = null
  private var _initialized = false
  /**
   * Set before the factory runs, so a getContentManager call made from inside
   * createToolWindowContent returns the manager instead of recursing.
   */
  private var _contentCreated = false
  private var additionalGearActions: ActionGroup? = null
  private var titleActions: List<AnAction>? = null
  private val westActionGroup = DefaultActionGroup()

  fun getSession(): ClientProjectSession = session

  /**
   * Looked up on each use. The cast requires the project's manager to be a
   * BackendServerToolWindowManager and throws otherwise.
   */
  private val toolWindowManager
    get() = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager

  internal fun getTitleActions() = titleActions

  internal fun setTitleActions(titleActions: List<AnAction>?) {
    this.titleActions = titleActions
  }

  internal fun init() {
    if (_initialized) {
      return
    }
    // Marked done before the null-factory check, so a window without a factory is also treated as
    // initialized.
    _initialized = true

    // be sure to call this only once
    val factory = toolWindowFactory
    if (factory == null) {
      return
    }

    // Runs the factory under the session's client id, so that per-client lookups inside factory
    // code resolve to this session.
    withClientId(session.clientId) {
      setAvailable(factory.shouldBeAvailable(project))
      factory.init(this)
    }
  }

  internal fun createContentIfNeeded() {
    if (_contentCreated) {
      return
    }
    _contentCreated = true

    val factory = toolWindowFactory
    if (factory == null) {
      return
    }

    withClientId(session.clientId) {
      factory.createToolWindowContent(project, this)
    }
  }

  override fun getDisposable(): Disposable = _disposable

  // region ToolWindowEx
  override fun getInternalType(): ToolWindowType {
    return ToolWindowType.DOCKED
  }

  override fun getId(): String {
    return _id
  }

  override fun getProject(): Project {
    return session.project
  }

  override fun isDisposed(): Boolean = Disposer.isDisposed(_disposable)

  override fun getComponent(): JComponent = _contentManager.component

  override fun getContentManager(): ContentManager {
    // The first call runs the factory's content creation.
    createContentIfNeeded()
    return _contentManager
  }

  override fun getContentManagerIfCreated(): ContentManager? {
    // Does not trigger content creation, unlike getContentManager.
    return if (_contentCreated) _contentManager else null
  }

  override fun getDecorator(): InternalDecorator {
    return _decorator
  }

  override fun getDecoration(): ToolWindowEx.ToolWindowDecoration {
    return ToolWindowEx.ToolWindowDecoration(_icon, additionalGearActions)
  }

  override fun getEmptyText(): StatusText? {
    // Reading contentManager here may create content. The cast requires the manager's component to
    // implement ComponentWithEmptyText.
    return (contentManager.component as ComponentWithEmptyText).emptyText
  }

  override fun getAnchor(): ToolWindowAnchor {
    return _model.position.toIdeaAnchor()
  }

  override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) = Unit
  override fun canCloseContents(): Boolean = _model.canCloseContents

  override fun isSplitMode(): Boolean = _model.sideTool
  override fun setSplitMode(isSideTool: Boolean, runnable: Runnable?) = Unit
  override fun getReady(requestor: Any): ActionCallback = ActionCallback.DONE

  override fun isVisible(): Boolean {
    // A state with no value yet counts as Hidden, so the window reports itself as not visible.
    val state = _model.state.valueOrDefault(BeToolWindowState.Hidden)
    return state != BeToolWindowState.Hidden
  }

  override fun isActive(): Boolean {
    // A hidden window is never active, so the manager is not consulted.
    if (!isVisible) return false

    return withClientId(session.clientId) {
      toolWindowManager.isActiveToolWindow(id)
    }
  }

  override fun activate(runnable: Runnable?, autoFocusContents: Boolean, forced: Boolean) {
    // The forced flag is not passed on; only the runnable and the focus choice reach the manager.
    withClientId(session.clientId) {
      (toolWindowManager as ToolWindowManagerImpl).activateToolWindow(id, runnable, autoFocusContents)
    }
  }

  override fun show(runnable: Runnable?) {
    withClientId(session.clientId) {
      toolWindowManager.showToolWindow(id)
    }

    // The runnable is queued with invokeLater right after the request is issued, so it runs on a
    // later event-thread turn.
    callLater(runnable)
  }

  override fun hide(runnable: Runnable?) {
    withClientId(session.clientId) {
      toolWindowManager.hideToolWindow(id, false)
    }

    callLater(runnable)
  }

  override fun remove() {
    withClientId(session.clientId) {
      toolWindowManager.unregisterToolWindow(id)
    }
  }

  override fun isAutoHide(): Boolean {
    return false
  }

  override fun setAutoHide(value: Boolean) = Unit

  override fun getType(): ToolWindowType = ToolWindowType.DOCKED
  override fun setType(type: ToolWindowType, runnable: Runnable?) = Unit

  override fun getIcon(): Icon? = _icon

  override fun setIcon(icon: Icon) {
    // Setting the same icon again keeps the cached model. A different icon clears it so the next
    // getIconModel converts afresh.
    if (icon == _icon) {
      return
    }

    _icon = icon
    _iconModel = null
  }

  /**
   * Converts the icon lazily and caches the result. For example, after setIcon(a), the first call
   * converts a and stores it, and later calls return the stored model until a different icon is
   * set. With no icon set, it returns null.
   */
  fun getIconModel(): IconModel? {
    if (_iconModel != null) return _iconModel
    if (_icon == null) return _iconModel
    _iconModel = _icon?.toModel()
    return _iconModel
  }

  override fun getTitle(): String? {
    // The title comes from the selected content's display name, so it is null when nothing is
    // selected. Reading contentManager may also create content.
    return contentManager.selectedContent?.displayName
  }

  override fun setTitle(title: String?) = Unit

  override fun getStripeTitle(): String = _model.title.text.value
  /**
   * The supplier reads stripeTitle on every get, so it follows later changes to the model's title.
   */
  override fun getStripeTitleProvider(): Supplier<String> = Supplier { stripeTitle }
  override fun setStripeTitle(title: String) = Unit
  override fun setStripeTitleProvider(title: Supplier<String>) = Unit

  override fun isAvailable(): Boolean = _available
  override fun setAvailable(value: Boolean) = setAvailable(value, null)
  override fun setAvailable(value: Boolean, runnable: Runnable?) {
    // The window is hidden only when availability changes to false. Repeating the current value
    // does nothing.
    if (_available != value) {
      _available = value

      if (!value) {
        toolWindowManager.hideToolWindow(id, false)
      }
    }
    // Queued whether or not availability changed.
    callLater(runnable)
  }

  override fun setContentUiType(type: ToolWindowContentUiType, runnable: Runnable?) = Unit
  override fun setDefaultContentUiType(type: ToolWindowContentUiType) = Unit
  override fun getContentUiType() = ToolWindowContentUiType.TABBED

  override fun installWatcher(contentManager: ContentManager) = ContentManagerWatcher.watchContentManager(this, contentManager)
  override fun addContentManagerListener(listener: ContentManagerListener) = _contentManager.addContentManagerListener(listener)

  override fun setDefaultState(anchor: ToolWindowAnchor?, type: ToolWindowType?, floatingBounds: Rectangle?) = Unit
  override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) = Unit

  override fun isShowStripeButton(): Boolean {
    // Defaults to showing the stripe button when the manager has no host window for this id.
    return toolWindowManager.getHostToolWindow(id)?.isShowStripeButton ?: true
  }

  override fun setShowStripeButton(value: Boolean) = Unit

  override fun showContentPopup(inputEvent: InputEvent) = Unit
  override fun setTitleActions(actions: List<AnAction>) {
    // Shares its field with the internal setter above, so both write the same value.
    titleActions = actions
  }

  override fun stretchWidth(value: Int) = Unit
  override fun stretchHeight(value: Int) = Unit
  // endregion

  override fun setAdditionalGearActions(additionalGearActions: ActionGroup?) {
    this.additionalGearActions = additionalGearActions
  }

  internal fun getWestActionGroup() = westActionGroup

  override fun setTabActions(vararg actions: AnAction?) {
    // Replaces the previous tab actions rather than adding to them.
    westActionGroup.removeAll()
    westActionGroup.addAll(*actions)
  }

  override fun setTabDoubleClickActions(actions: MutableList<AnAction>) {
  }

  private fun callLater(runnable: Runnable?) {
    // A null runnable is ignored.
    if (runnable != null) {
      ApplicationManager.getApplication().invokeLater(runnable)
    }
  }
}
