package com.intellij.reactivestreams.rxjava.util

import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement

/** A major version of RxJava, by the package of its core types. */
enum class RxJavaVersion(val corePackage: String) {
  /**
   * The core types of version 2 sit directly in io.reactivex.
   */
  RX_JAVA_2("io.reactivex"),
  RX_JAVA_3("io.reactivex.rxjava3.core");

  /** Whether the version's Flowable is on the class path of [element]. */
  fun hasRxJavaInContext(element: PsiElement): Boolean =
    JavaPsiFacade.getInstance(element.project).findClass(RxJavaPublisher.FLOWABLE.qualifiedName(this), element.resolveScope) != null

  /** Whether [packageName] is a package of this version: io.reactivex.rxjava3.* for 3, the rest of io.reactivex.* for 2. */
  fun isRxJavaPackage(packageName: String?): Boolean {
    if (packageName == null) return false
    // The check needs either an exact match or a dot after the name, so io.reactivex.rxjava3x
    // counts as version 2.
    val rxJava3 = packageName == "io.reactivex.rxjava3" || packageName.startsWith("io.reactivex.rxjava3.")
    return when (this) {
      RX_JAVA_3 -> rxJava3
      // Version 3 packages also begin with io.reactivex., so they are excluded first.
      RX_JAVA_2 -> !rxJava3 && (packageName == "io.reactivex" || packageName.startsWith("io.reactivex."))
    }
  }
}

/** The RxJava sources that can be made from one value. */
enum class RxJavaPublisher(val className: String) {
  FLOWABLE("Flowable"),
  OBSERVABLE("Observable"),
  SINGLE("Single"),
  MAYBE("Maybe");

  /**
   * For example, FLOWABLE with RX_JAVA_3 gives io.reactivex.rxjava3.core.Flowable.
   */
  fun qualifiedName(version: RxJavaVersion): String = "${version.corePackage}.$className"
}
