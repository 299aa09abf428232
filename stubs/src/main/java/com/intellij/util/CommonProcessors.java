// Stand-in for the host's common processors: find the first value, collect the distinct ones.
package com.intellij.util;

import java.util.Collection;
import java.util.LinkedHashSet;

public final class CommonProcessors {
  private CommonProcessors() {
  }

  public static class FindFirstProcessor<T> implements Processor<T> {
    private T found;

    @Override
    public boolean process(T t) {
      found = t;
      return false;
    }

    public boolean isFound() {
      return found != null;
    }
  }

  public static class CollectUniquesProcessor<T> implements Processor<T> {
    private final Collection<T> results = new LinkedHashSet<>();

    @Override
    public boolean process(T t) {
      results.add(t);
      return true;
    }

    public Collection<T> getResults() {
      return results;
    }
  }
}
