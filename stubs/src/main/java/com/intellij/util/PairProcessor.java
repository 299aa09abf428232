// Stand-in for the host's processor of pairs: false stops.
package com.intellij.util;

@FunctionalInterface
public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
