package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import javax.swing.JComponent

/** Picks the components of a bound window that the client draws itself rather than as pixels. */
interface LuxBackendLocalBinder {
  companion object {
    val EP: ExtensionPointName<LuxBackendLocalBinder> = ExtensionPointName("com.jetbrains.rdserver.luxBackendLocalBinder")
  }

  enum class AcceptBehavior { ACCEPT, ACCEPT_SKIP_SUBTREE, DO_NOT_ACCEPT }

  /** [component] as the client draws it, in place of [hostComponent] of the window. */
  class BindingInfo(val component: LxLocalComponent, val hostComponent: JComponent)

  fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior

  fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo?
}

/** Binds the components of a window that some binder accepts, while the window's binding lives. */
object LuxBackendLocalBindingManager {
  fun bindLocalComponentsIfNeeded(lifetime: Lifetime, adapter: LuxComponentAdapter) {
    val binders = LuxBackendLocalBinder.EP.extensionList
    fun visit(component: java.awt.Component) {
      if (component is JComponent) {
        for (binder in binders) {
          val behavior = binder.accept(component, adapter)
          // A binder that does not accept passes the component to the next binder.
          if (behavior == LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT) continue
          // The first binder that accepts wins, even if its bind returns null, and later binders
          // are not asked.
          binder.bind(lifetime, component, adapter)?.let { adapter.addLocalComponent(lifetime, it.component) }
          // Skipping the subtree means no binder sees the component's children.
          if (behavior == LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE) return
          break
        }
      }
      (component as? java.awt.Container)?.components?.forEach(::visit)
    }
    // The walk starts at the window itself and goes depth-first.
    visit(adapter.window)
  }
}
