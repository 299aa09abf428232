// Stand-in for the Kotlin debugger's JVM class of a top-level declaration: its file's facade class, "pkg.FileKt".
package org.jetbrains.kotlin.idea.debugger.core

import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFile

fun KtElement.getClassName(): String? {
  val file = containingFile as? KtFile ?: return null
  // A @file:JvmName, which renames the facade class, is ignored here, unlike the plugin.
  val facade = file.name.substringBefore('.').replaceFirstChar(Char::uppercaseChar) + "Kt"
  return if (file.packageFqName.isEmpty()) facade else "${file.packageFqName}.$facade"
}
