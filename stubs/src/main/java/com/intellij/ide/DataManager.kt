// Stand-in for the host's data manager: the data providers registered on components; a component's data context asks
// the providers of the component and its parents, nearest first.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import java.awt.Component
import java.util.WeakHashMap

fun interface DataProvider {
  fun getData(dataId: String): Any?
}

@Service(Service.Level.APP)
class DataManager {
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    generateSequence(component) { it.parent }.firstNotNullOfOrNull { synchronized(providers) { providers[it] }?.getData(dataId) }
  }

  companion object {
    private val providers = WeakHashMap<Component, DataProvider>()

    @JvmStatic
    fun getInstance(): DataManager = ApplicationManager.getApplication().getService(DataManager::class.java)

    @JvmStatic
    fun registerDataProvider(component: Component, provider: DataProvider) {
      synchronized(providers) { providers[component] = provider }
    }

    @JvmStatic
    fun removeDataProvider(component: Component) {
      synchronized(providers) { providers.remove(component) }
    }
  }
}
