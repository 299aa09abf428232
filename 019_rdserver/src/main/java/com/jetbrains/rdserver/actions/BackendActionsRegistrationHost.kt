/*
 * Builds models for the action ids that the delegating-action providers name for this session and
 * listens to the template presentation of each action that got a model. Every send first drops the
 * previous send's listeners, so repeated sends keep one listener per action. Those listeners are
 * also removed when the service lifetime ends. The models are sent from the service's coroutine
 * scope.
 */
package com.jetbrains.rdserver.actions

import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.AsyncActionsModel
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.launch
import java.beans.PropertyChangeListener

/**
 * Sends a client the actions it may delegate to the backend (a per-client service), again when plugins add
 * actions, and each action again when its presentation changes.
 */
class BackendActionsRegistrationHost(private val session: ClientAppSession) : LifetimedService() {
  val converter = BackendActionConverter(session)
  /**
   * Guarded by its own monitor, because entries are added while models are built and are removed
   * both on disposal and at the start of each send.
   */
  private val registeredListeners = mutableListOf<Pair<AnAction, PropertyChangeListener>>()

  init {
    // This is registered before the first send, so the listeners added there are removed when the
    // service lifetime ends.
    Disposer.register(serviceLifetime.createNestedDisposable()) { removeListeners() }
    val model = session.protocol.asyncActionsModel
    ApplicationManager.getApplication().messageBus.connect(serviceLifetime.createNestedDisposable())
      .subscribe(DynamicPluginListener.TOPIC, MyListener(model))
    sendActionRegistry(model)
  }

  private inner class MyListener(private val model: AsyncActionsModel) : DynamicPluginListener {
    override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) = extensionCreated()

    fun extensionCreated() {
      serviceLifetime.coroutineScope.launch(block = BackendActionsRegistrationHostMyListenerExtensionCreatedClosure1x1(this@BackendActionsRegistrationHost, model))
    }
  }

  private fun removeListeners() = synchronized(registeredListeners) {
    registeredListeners.forEach { (action, listener) -> action.templatePresentation.removePropertyChangeListener(listener) }
    registeredListeners.clear()
  }

  fun sendActionRegistry(model: AsyncActionsModel) {
    // Without this step each plugin load would add one more listener to every action.
    removeListeners()
    val actionManager = ActionManager.getInstance()
    val options = BackendActionConverter.Options("")
    // toSet merges ids named by more than one provider. Ids with no registered action are skipped
    // on the next line.
    val ids = BackendDelegatingActionIdsProvider.EP.extensionList.flatMap { it.getActionIds(session) }.toSet()
    val actions = ids.mapNotNull { actionManager.getAction(it) }
    // Only actions that get a model, meaning those not blacklisted, get a listener.
    val models = actions.mapNotNull { action ->
      converter.createModel(action, options)?.also {
        val listener = BackendActionsRegistrationHostSendActionRegistryModelsChangeListenerClosure1x1x1x1(this, action, options, model)
        action.templatePresentation.addPropertyChangeListener(listener)
        synchronized(registeredListeners) { registeredListeners.add(action to listener) }
      }
    }
    serviceLifetime.coroutineScope.launch(block = BackendActionsRegistrationHostSendActionRegistryClosure2(model, models))
  }
}
