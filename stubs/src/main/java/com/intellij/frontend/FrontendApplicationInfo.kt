// Stand-in for the host's kind of frontend: the stand-in host is one process, a monolith.
package com.intellij.frontend

sealed interface FrontendType {
  data object Monolith : FrontendType
}

object FrontendApplicationInfo {
  @JvmStatic
  fun getFrontendType(): FrontendType = FrontendType.Monolith
}
