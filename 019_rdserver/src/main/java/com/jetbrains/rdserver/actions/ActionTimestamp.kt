package com.jetbrains.rdserver.actions

import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.ide.model.ActionTimestampSetModel

/**
 * What an action needs from the frontend's state when it was invoked, kept as a protocol [model], so that the
 * backend can rebuild the action's data ([getData]) under the data id that [name] gives.
 */
abstract class ActionTimestamp<M : Any>(val name: ActionTimestampKey<*, M>, val model: M) {
  /**
   * Null unless a subclass rebuilds data; the timestamp then carries only its model.
   */
  open fun getData(): Any? = null

  companion object {
    /**
     * Thread-local, so nested or concurrent getData calls each see their own key.
     */
    private val currentKey = ThreadLocal<ActionTimestampKey<*, *>?>()

    /** The key of the timestamp whose data the current thread is rebuilding, if any. */
    fun getKey(): ActionTimestampKey<*, *>? = currentKey.get()

    /**
     * Restores the previous key even when block throws. Nested calls therefore unwind to the outer
     * key.
     */
    internal fun <T> withKey(key: ActionTimestampKey<*, *>, block: () -> T): T {
      val previous = currentKey.get()
      currentKey.set(key)
      try {
        return block()
      }
      finally {
        currentKey.set(previous)
      }
    }
  }
}

/** The name of a kind of timestamp: the data id whose value the timestamp rebuilds. */
class ActionTimestampKey<T : ActionTimestamp<M>, M : Any>(val name: String) {
  /**
   * Keys are equal by name alone, whatever their type parameters.
   */
  override fun equals(other: Any?): Boolean = other is ActionTimestampKey<*, *> && other.name == name

  override fun hashCode(): Int = name.hashCode()

  override fun toString(): String = name

  companion object {
    /** Whether actions carry timestamps of the frontend's state (the registry key, on by default). */
    fun isEnabled(): Boolean = Registry.`is`("rdserver.action.timestamps", true)
  }
}

/** The timestamps of one action invocation, by key. */
class ActionTimestampSet(val timestamps: List<ActionTimestamp<*>>) {
  /**
   * The first timestamp with that key; any later one with the same name is never found here.
   */
  operator fun get(key: ActionTimestampKey<*, *>): ActionTimestamp<*>? = timestamps.firstOrNull { it.name == key }

  /** The data that the timestamp named [dataId] rebuilds, if the set has one. */
  fun getData(dataId: String): Any? = timestamps.firstOrNull { it.name.name == dataId }?.let { timestamp ->
    ActionTimestamp.withKey(timestamp.name) { timestamp.getData() }
  }

  /**
   * associate keeps the last model for a repeated name, whereas get and getData find the first
   * one.
   */
  fun toModel(): ActionTimestampSetModel = ActionTimestampSetModel(timestamps.associate { it.name.name to it.model })
}

/** What a validator found outdated in a request's timestamps: the set to use instead. */
class TimestampUpgradeResult(val upgradedSet: ActionTimestampSet)
