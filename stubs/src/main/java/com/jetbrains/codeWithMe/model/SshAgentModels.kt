// Stand-in for the maker's protocol models of SSH-agent forwarding: the requests sent to the client's agent and
// its answers.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

class RequestIdentitiesArg(val requesterProcessInfo: SshRequesterProcessInfo?)

/** One key the client's agent holds: its public key blob and comment. */
data class SshAgentIdentity(val keyBlob: ByteArray, val comment: ByteArray)

class SignRequestArg(
  val keyBlob: ByteArray,
  val data: ByteArray,
  val flags: UInt,
  val requesterProcessInfo: SshRequesterProcessInfo?,
  val description: String?,
)

sealed class SignRequestResult

class SuccessSignRequestResult(val signature: ByteArray) : SignRequestResult()

class FailureSignRequestResult : SignRequestResult()

/** The client's agent as the backend calls it. */
class SshAgentModel {
  val requestIdentities = RdCall<RequestIdentitiesArg, List<SshAgentIdentity>>()
  val sign = RdCall<SignRequestArg, SignRequestResult>()
}

val IProtocol.sshAgentModel: SshAgentModel
  get() = getOrCreateExtension(SshAgentModel::class) { SshAgentModel() }
