// Stand-in for the host's telemetry scope: the name of a tracer.
package com.intellij.platform.diagnostic.telemetry

class Scope(val name: String, val parent: Scope? = null) {
  override fun toString(): String = if (parent == null) name else "$parent.$name"
}
