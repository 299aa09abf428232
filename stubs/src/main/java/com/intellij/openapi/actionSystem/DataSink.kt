// Stand-in for the host's sink of a component's data: values stored by data key, read back as a data context.
package com.intellij.openapi.actionSystem

class DataSink : DataContext {
  private val values = HashMap<String, Any>()

  operator fun <T : Any> set(key: DataKey<T>, value: T?) {
    if (value == null) values.remove(key.name) else values[key.name] = value
  }

  override fun getData(dataId: String): Any? = values[dataId]
}
