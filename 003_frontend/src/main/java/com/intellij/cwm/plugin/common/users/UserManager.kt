package com.intellij.cwm.plugin.common.users

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

/** The users of the project's session, whom this side follows and who follows it; a project service. */
abstract class UserManager(val project: Project) : Disposable {
  /**
   * Private, so only dispose can end the lifetime; others get the read-only view.
   */
  private val serviceLifetimeDefinition = LifetimeDefinition()
  val serviceLifetime: Lifetime get() = serviceLifetimeDefinition

  val connectableUsers = ViewableList<ConnectableUser>()
  val followersList = ViewableList<RdUserModel>()
  val me = Property<RdUserModel?>(null)
  /**
   * Only subclasses set the lead; everyone else reads it through lead.
   */
  protected val leadProperty = Property<RdUserModel?>(null)
  val lead: IPropertyView<RdUserModel?> get() = leadProperty

  /** The user followed last, kept after following stops. */
  var recentLead = Property<RdUserModel?>(null)
  val sessionEnabledProperty = Property(false)

  abstract val cwmActionsAllowed: Boolean

  /** Lists [user] as a user of the session while [lifetime] lives. */
  protected fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    // The entry is removed again when lifetime ends.
    connectableUsers.addUnique(lifetime, ConnectableUser(user))
  }

  abstract fun jumpTo(user: RdUserModel)
  abstract fun startFollowing(user: RdUserModel)
  abstract fun stopFollowing()
  abstract fun requestFollowing(user: RdUserModel, force: Boolean)
  abstract fun requestStopFollowing(user: RdUserModel)
  abstract fun getUserById(userId: RdUserId): RdUserModel?
  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  /** Jumping to and following another user, when this side may act in the session. */
  open fun createUserActions(user: RdUserModel): List<AnAction> {
    // No actions when this side may not act, nor for its own user.
    if (!cwmActionsAllowed || user.userId == me.value?.userId) return emptyList()
    // The second action toggles: on the current lead it stops following, on anyone else it starts
    // following them.
    return listOf(
      action { jumpTo(user) },
      action { if (lead.value?.userId == user.userId) stopFollowing() else startFollowing(user) },
    )
  }

  private fun action(perform: () -> Unit) = object : AnAction() {
    override fun actionPerformed(e: AnActionEvent) = perform()
  }

  /**
   * Ends everything bound to serviceLifetime.
   */
  override fun dispose() {
    serviceLifetimeDefinition.terminate()
  }

  class ConnectableUser(val user: RdUserModel) {
    val connected = Property(false)
  }
}
