/*
 * Chooses whether a postfix template should target RxJava 2 or RxJava 3 for an element. If only
 * one version is present in the element's context, that version is chosen. If both are present,
 * the containing Java file's imports decide: first an exact import of the publisher's class, then
 * any import from a version's packages. If neither settles it, the result falls back to version 3.
 */
package com.intellij.reactivestreams.rxjava.template.postfix

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiPackage
import com.intellij.psi.impl.source.codeStyle.ImportHelper
import com.intellij.psi.util.ClassUtil
import com.intellij.reactivestreams.rxjava.util.RxJavaPublisher
import com.intellij.reactivestreams.rxjava.util.RxJavaVersion
import kotlin.sequences.sequence

fun getRxJavaVersionFromElement(element: PsiElement, publisher: RxJavaPublisher): RxJavaVersion? {
  if (!RxJavaVersion.RX_JAVA_3.hasRxJavaInContext(element) && !RxJavaVersion.RX_JAVA_2.hasRxJavaInContext(element)) return null
  if (!RxJavaVersion.RX_JAVA_2.hasRxJavaInContext(element)) return RxJavaVersion.RX_JAVA_3
  if (!RxJavaVersion.RX_JAVA_3.hasRxJavaInContext(element)) return RxJavaVersion.RX_JAVA_2
  // When both versions are in context but the file is not a Java file, the result is null.
  val javaFile = element.containingFile as? PsiJavaFile ?: return null
  // The exact-class checks run before the package checks, so an exact import of one version
  // outweighs a package import of the other.
  if (ImportHelper.isAlreadyImported(javaFile, publisher.qualifiedName(RxJavaVersion.RX_JAVA_3))) return RxJavaVersion.RX_JAVA_3
  if (ImportHelper.isAlreadyImported(javaFile, publisher.qualifiedName(RxJavaVersion.RX_JAVA_2))) return RxJavaVersion.RX_JAVA_2
  return when {
    javaFile.hasImportTo(RxJavaVersion.RX_JAVA_3) -> RxJavaVersion.RX_JAVA_3
    javaFile.hasImportTo(RxJavaVersion.RX_JAVA_2) -> RxJavaVersion.RX_JAVA_2
    else -> RxJavaVersion.RX_JAVA_3
  }
}

/**
 * Collects single-class and on-demand imports, reducing class imports to their package name so
 * that both kinds can be tested with `isRxJavaPackage`.
 */
private fun PsiJavaFile.hasImportTo(version: RxJavaVersion): Boolean = sequence {
  yieldAll(getSingleClassImports(false).asIterable())
  yieldAll(getOnDemandImports(false, false).asIterable())
}.mapNotNull {
  when (it) {
    is PsiClass -> ClassUtil.extractPackageName(it.qualifiedName)
    is PsiPackage -> it.qualifiedName
    else -> null
  }
}.any { version.isRxJavaPackage(it) }
