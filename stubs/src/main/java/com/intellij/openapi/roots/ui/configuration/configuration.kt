// Stand-in for the host's wizard source of modules and its SDK lookup, which knows the JDK this program runs on only.
package com.intellij.openapi.roots.ui.configuration

import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkTypeId

interface ModulesProvider

class SdkLookup private constructor() {
  private var versionFilter: (String) -> Boolean = { true }
  private var sdkType: SdkTypeId? = null
  private var onSdkResolved: (Sdk?) -> Unit = {}

  fun withVersionFilter(filter: (String) -> Boolean) = apply { versionFilter = filter }

  fun withSdkType(type: SdkTypeId) = apply { sdkType = type }

  fun onSdkResolved(handler: (Sdk?) -> Unit) = apply { onSdkResolved = handler }

  /** Hands the running JDK to the handler when its type and version pass. */
  fun executeLookup() {
    val sdk = JavaSdk.getInstance().runningJdk()
    if ((sdkType == null || sdkType == sdk.sdkType) && versionFilter(sdk.versionString)) onSdkResolved(sdk)
  }

  companion object {
    @JvmStatic
    fun newLookupBuilder() = SdkLookup()
  }
}
