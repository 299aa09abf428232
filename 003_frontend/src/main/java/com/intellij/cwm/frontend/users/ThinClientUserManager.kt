/*
 * Mirrors a shared user model into the thin client's user manager, turning its collections,
 * properties and signals into local user, follower and lead state and sending the client's follow
 * requests back through the model. `bindWithModel` stores the model and subscribes everything to
 * `serviceLifetime`, so it must run before any override that reads `model`. Outgoing follow and
 * stop-follow requests are fired inside `UserRequestFollowingCookie.using`, which lets the
 * matching handlers skip this client's own requests. The companion unpacks a string table once and
 * decodes entries lazily for the check and debug messages.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

class ThinClientUserManager(project: Project) : UserManager(project) {
  /**
   * Set only by `bindWithModel`; as a `lateinit` property, any read before that throws
   * `UninitializedPropertyAccessException`.
   */
  private lateinit var model: UserModel

  /**
   * The actions are allowed only when this process is not the controller.
   */
  override val cwmActionsAllowed: Boolean get() = !FrontendProcessInfo.isController()

  internal fun bindWithModel(userModel: UserModel) {
    this.model = userModel

    // While a connectable item lives, the model's `connected` value flows into it; if the model
    // has no properties for that user at that moment, nothing is bound.
    connectableUsers.view(serviceLifetime) { lifetime, _, item ->
      model.userProperties[item.user.userId]?.connected?.flowInto(lifetime, item.connected)
    }

    // Each user is registered for the lifetime of its model entry, so removing the entry ends the
    // registration; the name is sanitized first.
    model.users.view(serviceLifetime) { lifetime, _, user ->
      val sanitizedUser = sanitizeUser(user)
      registerUser(lifetime, sanitizedUser)
    }

    // A follower id must already be present in `model.users`, otherwise `checkNotNull` throws;
    // `addUnique` drops the entry when the follower's lifetime ends.
    model.followers.view(serviceLifetime) { lifetime, _, userId ->
      val user = model.users[userId]
      checkNotNull(user) {
        decodeString(1432734217, -1432744901, 129444586603442L.toInt()) + userId +
        decodeString(1432734230, -1432735353, 129444586603442L.toInt())
      }
      logger.debug {
        decodeString(1432734231, 1432719128, 129444586603442L.toInt()) + user.userId.clientIdValue +
        decodeString(1432734228, -1432744934, 129444586603442L.toInt()) + user.name
      }

      followersList.addUnique(lifetime, user)
    }

    model.follow.advise(serviceLifetime) { userId ->
      logger.debug {
        if (userId == null) decodeString(1628103326, -1628098309, 53543729195833L.toInt())
        else decodeString(1628103321, -1628080281, 53543729195833L.toInt()) + userId
      }
      // An id missing from `model.users` clears the lead, the same as a null id.
      leadProperty.value = userId?.let {
        model.users[it]
      }
    }

    // A request that this client fired itself is ignored; any other request asks the user, and
    // accepting it calls `startFollowing`.
    model.followingRequest.advise(serviceLifetime) { request ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise

      val user = model.users[request.userId]
      checkNotNull(user) {
        decodeString(1210183736, -1210176946, 5775520856474L.toInt()) + request.userId +
        decodeString(1210183737, -1210164811, 5775520856474L.toInt())
      }
      logger.debug {
        decodeString(1210183734, 1210164080, 5775520856474L.toInt()) + user.userId.clientIdValue +
        decodeString(1210183735, -1210162310, 5775520856474L.toInt()) + user.name
      }

      UserNotifications.askForFollowOtherUser(
        project,
        user,
        request.force,
        { startFollowing(user) })
    }

    model.stopFollowingRequest.advise(serviceLifetime) { userId ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise

      // A stop request addressed to anyone other than the current user fails this check and
      // throws.
      check(me.value?.userId == userId) { decodeString(990815592, -990815061, 125098521603271L.toInt()) }

      // Stopping and notifying happen only while a lead is set.
      if (lead.value != null) {
        logger.debug { decodeString(990815599, -990820336, 125098521603271L.toInt()) }
        stopFollowing()
        GuestNotifications.showFollowingStoppedNotification(project)
      }
    }

    model.followingRetarget.advise(serviceLifetime) { retarget ->
      UserNotifications.showFollowingRetargetNotification(project, retarget.fromUser, retarget.toUser)
    }

    // Deferred to the application queue, so the session is marked enabled only after
    // `bindWithModel` has returned.
    application.invokeLater {
      sessionEnabledProperty.set(true)
    }
  }

  /**
   * Copies only the id, the name with the characters matched by `notAllowedNameCharactersRegex`
   * removed, and the color bucket.
   */
  private fun sanitizeUser(user: RdUserModel): RdUserModel =
    RdUserModel(userId = user.userId,
                name = user.name.replace(RdConstants.notAllowedNameCharactersRegex, ""),
                colorBucket = user.colorBucket)

  override fun jumpTo(user: RdUserModel) {
    logger.debug { decodeString(-1899732637, 1899741762, 42607975327954L.toInt()) + user.userId }
    model.jumpTo.fire(user.userId)
  }

  override fun startFollowing(user: RdUserModel) {
    // Map keys are unique, so this yields the id when the user is known and null otherwise, and a
    // null id stops following.
    val userId = model.users.entries.singleOrNull { it.key == user.userId }?.key
    model.follow.value = userId
    recentLead = Property(lead.value)
  }

  override fun stopFollowing() {
    // The lead is captured before `follow` is cleared, so `recentLead` keeps the user being left.
    val previousRecentLead = Property(lead.value)
    model.follow.value = null
    recentLead = previousRecentLead
  }

  override fun requestFollowing(user: RdUserModel, force: Boolean) {
    // The cookie marks the signal as local, so this client's own `followingRequest` handler skips
    // it.
    UserRequestFollowingCookie.using {
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }
  }

  override fun requestStopFollowing(user: RdUserModel) {
    UserRequestFollowingCookie.using {
      model.stopFollowingRequest.fire(user.userId)
    }
  }

  override fun getUserById(userId: RdUserId): RdUserModel? = model.users[userId]
  override fun getUserProperties(user: RdUserModel): RdUserProperties? = model.userProperties[user.userId]

  override fun createUserActions(user: RdUserModel): List<AnAction> {
    // A null at any step of this chain gives only the base actions.
    val session = ThinClientUnattendedHostControlHost.getInstance().session.value?.model?.session?.value
    if (session == null || isHost(user)) {
      return super.createUserActions(user)
    }
    // The separator and kick action are added only for non-host users while a session exists.
    return super.createUserActions(user) + listOf(Separator(), createKickAction(session, user))
  }

  companion object {
    // xor masks applied by position when unpacking the string table
    private val chunkMasks = intArrayOf(48, 16, 87, 78, 49, 117, 85)

    // per-string start values, selected by the first char of an encoded string
    private val shiftTable = intArrayOf(
      99, 47, 193, 41, 31, 80, 167, 102, 84, 23,
      255, 172, 222, 26, 81, 199, 29, 65, 243, 152,
      234, 67, 253, 219, 108, 147, 218, 123, 92, 247,
      52, 35, 87, 19, 63, 16, 68, 116, 117, 163,
      3, 135, 97, 153, 51, 44, 48, 70, 143, 33,
      236, 221, 110, 49, 114, 98, 101, 27, 200, 237,
      25, 169, 72, 156, 197, 158, 249, 213, 159, 246,
      136, 74, 176, 76, 12, 141, 188, 60, 170, 2,
      71, 194, 144, 124, 180, 75, 210, 105, 126, 122,
      96, 142, 242, 37, 46, 57, 90, 95, 93, 181,
      168, 43, 227, 59, 146, 251, 13, 182, 0, 121,
      73, 184, 154, 5, 113, 1, 150, 77, 162, 6,
      157, 7, 230, 134, 245, 177, 28, 164, 165, 115,
      125, 166, 118, 106, 34, 238, 214, 223, 38, 104,
      21, 240, 111, 248, 4, 53, 228, 82, 94, 30,
      137, 241, 24, 42, 107, 202, 211, 20, 50, 207,
      56, 128, 205, 190, 192, 18, 160, 145, 212, 224,
      187, 250, 179, 155, 39, 32, 209, 201, 129, 36,
      171, 217, 45, 140, 15, 131, 191, 69, 220, 10,
      139, 178, 89, 254, 208, 185, 130, 78, 79, 233,
      225, 88, 85, 83, 54, 9, 198, 109, 14, 133,
      195, 173, 204, 174, 216, 132, 148, 138, 183, 232,
      244, 252, 119, 58, 22, 231, 8, 186, 206, 235,
      161, 91, 17, 64, 120, 86, 112, 151, 203, 226,
      239, 215, 229, 11, 196, 149, 100, 103, 127, 62,
      66, 175, 40, 189, 61, 55)

    /**
     * Companion properties initialize in declaration order, so this must follow `chunkMasks`,
     * which `unpackStrings` reads.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Holds the same 31 slots as the unpacked table, filled on first use.
     */
    private val decodedStrings = arrayOfNulls<String>(31)

    private val logger: Logger = Logger.getInstance(ThinClientUserManager::class.java)

    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(31)
      var count = 0
      // each part: packed data, length of its first entry, xor seed; every later entry is prefixed by its length
      for ((data, firstLength, seed) in listOf(Triple("", 7, 30), Triple("", 8, 103))) {
        // Only the first entry of each part takes its length from the triple; each later entry is
        // preceded by one char whose code is its length.
        var length = firstLength
        var start = 0
        while (true) {
          val chars = data.substring(start, start + length).toCharArray()
          for (j in chars.indices) {
            // Each char is xored with the seed and the mask at `j % 7`; for seed 30 and j = 0 or 7
            // the combined mask is 30 xor 48 = 46.
            chars[j] = (chars[j].code xor (seed xor chunkMasks[j % 7])).toChar()
          }
          // `count` is not reset, so the second part's entries follow directly after the first
          // part's.
          strings[count++] = String(chars).intern()
          start += length
          if (start >= data.length) break
          length = data[start].code
          start++
        }
      }
      return strings
    }

    // decodes an entry of the string table once and caches the result
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // Only the low 16 bits are kept, and the resulting slot must be below 31 to index the
      // tables.
      val slot = (index xor seed xor -30284) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The first encoded char's low byte picks one of the 256 `shiftTable` entries.
        val shift = shiftTable[chars[0].code and 0xff]
        val mixed = key xor seed
        // The even key comes from the low byte and the odd key from the second byte of `key xor
        // seed`, each reduced by `shift` and wrapped into 0..255; a low byte of 10 with shift 20
        // gives -10 + 256 = 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key rotates right by 3 within 8 bits and is xored with the decoded char, so each
            // position depends on the earlier decoded chars of the same parity; key 1 rotates to
            // 32.
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Once cached, a slot is returned as it is, so `key` takes effect only on the first call
        // for that slot.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
