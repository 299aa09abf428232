// Stand-in for the host's SDKs: installs of a kind and version; the JDK kind.
package com.intellij.openapi.projectRoots

interface SdkTypeId {
  val name: String

  /** Whether SDKs of this kind need another SDK. */
  val isDependent: Boolean get() = false
}

interface JavaSdkType

data class Sdk(val name: String, val sdkType: SdkTypeId, val versionString: String, val homePath: String)

class JavaSdk private constructor() : SdkTypeId, JavaSdkType {
  override val name = "JavaSDK"

  /** The JDK this program runs on. */
  fun runningJdk() = System.getProperty("java.version").let { Sdk(it, this, it, System.getProperty("java.home")) }

  companion object {
    private val INSTANCE = JavaSdk()

    @JvmStatic
    fun getInstance() = INSTANCE
  }
}
