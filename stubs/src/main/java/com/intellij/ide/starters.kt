// Stand-in for the host's lookup of app starters registered under the appStarter extension point.
package com.intellij.ide

import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.impl.ApplicationImpl

/** The starter registered under [key]; a class that fails to load throws here, as the host's lookup does. */
fun findStarter(key: String): ApplicationStarter? =
  ApplicationImpl.getInstance().appStarterClass(key)?.let { ApplicationImpl.getInstance().instantiate(it, null) as ApplicationStarter }

/** The id this starter's class is registered under. */
val ApplicationStarter.commandNameFromExtension: String?
  get() = ApplicationImpl.getInstance().appStarterId(javaClass.name)
