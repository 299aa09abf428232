/*
 * Resolves localized, parameterized texts of the unattended host from
 * messages.CodeWithMeUnattendedHostBundle, such as port-forwarding labels and starter results.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.CodeWithMeUnattendedHostBundle"

object CodeWithMeUnattendedHostBundle : DynamicBundle(CodeWithMeUnattendedHostBundle::class.java, BUNDLE) {
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
