// Stand-in for the host's consumer of two values.
package com.intellij.util;

@FunctionalInterface
public interface PairConsumer<A, B> {
  void consume(A a, B b);
}
