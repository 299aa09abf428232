// Stand-in for the host's cached values: a value kept in its holder until a modification tracker it depends on changes.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public final class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();
  private static final ConcurrentHashMap<Class<?>, Key<Object[]>> KEYS = new ConcurrentHashMap<>();

  private CachedValuesManager() {
  }

  public static CachedValuesManager getManager(Project project) {
    return INSTANCE;
  }

  /** The value [provider] computed for [holder], computed again when a tracker it named has changed since. */
  @SuppressWarnings("unchecked")
  public <T> T getCachedValue(UserDataHolder holder, CachedValueProvider<T> provider) {
    Key<Object[]> key = KEYS.computeIfAbsent(provider.getClass(), c -> Key.create("cached " + c.getName()));
    Object[] cached = holder.getUserData(key);
    if (cached != null && cached[1].equals(stamp((Object[])cached[2]))) return (T)cached[0];
    CachedValueProvider.Result<T> result = provider.compute();
    Object[] dependencies = result.getDependencyItems();
    holder.putUserData(key, new Object[]{result.getValue(), stamp(dependencies), dependencies});
    return result.getValue();
  }

  private static String stamp(Object[] dependencies) {
    // Non-tracker dependencies stamp 0 and never expire the value; the platform's also track
    // files.
    return Arrays.toString(Arrays.stream(dependencies).mapToLong(d -> d instanceof ModificationTracker t ? t.getModificationCount() : 0).toArray());
  }
}
