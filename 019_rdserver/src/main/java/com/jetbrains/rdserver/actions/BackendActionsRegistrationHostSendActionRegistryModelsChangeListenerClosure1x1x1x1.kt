/*
 * Property change listener that rebuilds one action's registration model from the captured options
 * and sends it again after each property change it receives.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.rd.ide.model.AsyncActionsModel
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

class BackendActionsRegistrationHostSendActionRegistryModelsChangeListenerClosure1x1x1x1(
  private val host: BackendActionsRegistrationHost,
  private val action: AnAction,
  private val options: BackendActionConverter.Options,
  private val actionsModel: AsyncActionsModel
) : PropertyChangeListener {
  override fun propertyChange(evt: PropertyChangeEvent) {
    // The event's property name and values are not read, so every change rebuilds the model. A
    // null model sends nothing, and a built one goes out as a one-element list.
    host.converter.createModel(action, options)?.let {
      actionsModel.registerActions.fire(arrayListOf(it))
    }
  }
}
