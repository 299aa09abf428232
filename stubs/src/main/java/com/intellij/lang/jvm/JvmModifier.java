// Stand-in for the host's JVM modifiers.
package com.intellij.lang.jvm;

public enum JvmModifier {
  PUBLIC, PROTECTED, PRIVATE, PACKAGE_LOCAL, STATIC, ABSTRACT, FINAL
}
