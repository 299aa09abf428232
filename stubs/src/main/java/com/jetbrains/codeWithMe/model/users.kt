// Stand-in for the maker's protocol model of a session's users: plain holders of their maps, properties and signals.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

data class RdUserId(val clientIdValue: String)

data class RdUserModel(val userId: RdUserId, val name: String, val colorBucket: Int)

class RdUserProperties {
  val connected: IProperty<Boolean> = Property(false)
}

data class RdUserFollowingRequest(val userId: RdUserId, val force: Boolean)

data class RdUserFollowingRetarget(val fromUser: RdUserModel, val toUser: RdUserModel)

class UserModel {
  val users = ViewableMap<RdUserId, RdUserModel>()
  val userProperties = ViewableMap<RdUserId, RdUserProperties>()

  /** The users that follow this client. */
  val followers = ViewableList<RdUserId>()

  /** The user this client follows. */
  val follow: IProperty<RdUserId?> = Property(null)
  val followingRequest: ISignal<RdUserFollowingRequest> = Signal()
  val stopFollowingRequest: ISignal<RdUserId> = Signal()
  val followingRetarget: ISignal<RdUserFollowingRetarget> = Signal()
  val jumpTo: ISignal<RdUserId> = Signal()
}

val IProtocol.userModel: UserModel
  get() = getOrCreateExtension(UserModel::class) { UserModel() }
