/*
 * Looks up localized strings from the "messages.KubernetesBundle" resources. `messagePointer` puts
 * off the lookup until its supplier is called.
 */
package com.intellij.kubernetes.i18n

import com.intellij.DynamicBundle
import java.util.function.Supplier

object KubernetesBundle {
  private val bundle = DynamicBundle(KubernetesBundle::class.java, "messages.KubernetesBundle")

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = bundle.getMessage(key, *params)

  @JvmStatic
  fun messagePointer(key: String, vararg params: Any?): Supplier<String> = Supplier { message(key, *params) }
}
