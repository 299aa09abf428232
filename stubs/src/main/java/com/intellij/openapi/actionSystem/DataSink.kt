// Stand-in for the host's sink of a component's data: values stored by data key (or computed when read), read back
// as a data context; and the snapshot of data that a provider reads.
package com.intellij.openapi.actionSystem

class DataSink : DataContext {
  private val values = HashMap<String, Any>()
  private val lazyValues = HashMap<String, () -> Any?>()

  operator fun <T : Any> set(key: DataKey<T>, value: T?) {
    if (value == null) values.remove(key.name) else values[key.name] = value
  }

  /** The value of [key] is computed when it is read. */
  fun <T : Any> lazy(key: DataKey<T>, data: () -> T?) {
    lazyValues[key.name] = data
  }

  /** [key] has no value. */
  fun <T : Any> lazyNull(key: DataKey<T>) {
    lazyValues[key.name] = { null }
  }

  override fun getData(dataId: String): Any? = values[dataId] ?: lazyValues[dataId]?.invoke()
}

interface DataSnapshot {
  operator fun <T : Any> get(key: DataKey<T>): T?
}

/** A snapshot of [context]'s values. */
class DataSnapshotImpl(private val context: DataContext) : DataSnapshot {
  override fun <T : Any> get(key: DataKey<T>): T? = context.getData(key)
}
