// Stand-in for the host's JVM type substitutor.
package com.intellij.lang.jvm.types;

public interface JvmSubstitutor {
}
