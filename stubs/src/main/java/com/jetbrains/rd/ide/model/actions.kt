// Stand-in for the maker's protocol models of remote actions: plain holders of what the client asks and gets.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal

enum class ActionCallStrategyKind { Frontend, FrontendFirst, Backend, BackendWhenAvailableByHint }

data class PresentationModel(val text: String?, val description: String?, val isEnabled: Boolean, val isVisible: Boolean)

data class ActionRegistrationModel(val id: String, val isGroup: Boolean, val presentation: PresentationModel)

data class ActionIdAndPresentationModel(val id: String, val presentation: PresentationModel)

data class GroupIdAndChildrenModel(val id: String, val children: List<ActionRegistrationModel>)

/** The timestamps a client sends with a request, each model under its key's name. */
data class ActionTimestampSetModel(val timestamps: Map<String, Any?>)

data class AsyncActionUpdateRequest(val actionId: String, val place: String, val timestamps: ActionTimestampSetModel? = null)

data class AsyncActionRearrangeRequest(val groupId: String, val place: String, val timestamps: ActionTimestampSetModel? = null)

data class AsyncActionGroupExpandResponse(
  val presentations: List<ActionIdAndPresentationModel>,
  val children: List<GroupIdAndChildrenModel>,
  val inlineActions: List<GroupIdAndChildrenModel>,
)

data class ActionComponentRequest(val actionId: String, val place: String)

/**
 * With the stub RdCall, a request runs the handler that was set on this same object, in this
 * process. In rd, the request is instead carried to the other side of the connection, and that
 * side's handler answers it.
 */
class AsyncActionsModel {
  val registerActions = Signal<List<ActionRegistrationModel>>()
  val getChildren = RdCall<AsyncActionUpdateRequest, List<ActionRegistrationModel>>()
  val updateAction = RdCall<AsyncActionUpdateRequest, PresentationModel>()
  val expandGroup = RdCall<AsyncActionUpdateRequest, AsyncActionGroupExpandResponse>()
  val rearrangeActions = RdCall<AsyncActionRearrangeRequest, AsyncActionGroupExpandResponse>()
  val getComponent = RdCall<ActionComponentRequest, BeControl>()
}

val IProtocol.asyncActionsModel: AsyncActionsModel
  get() = getOrCreateExtension(AsyncActionsModel::class) { AsyncActionsModel() }
