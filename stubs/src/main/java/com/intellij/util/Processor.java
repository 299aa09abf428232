// Stand-in for the host's processor: takes each value, false stops.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
