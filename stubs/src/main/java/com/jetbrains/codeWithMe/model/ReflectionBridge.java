// Stand-in for the maker's runtime of hidden members: it holds no map from ids to members, so each lookup fails.
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionBridge {
  private ReflectionBridge() {
  }

  public static Method method(long id, long key) throws NoSuchMethodException {
    return ReflectiveCalls.lookupMethod(id, key);
  }

  public static Field field(long id, long key) throws NoSuchFieldException {
    throw new NoSuchFieldException("No field is known for id " + id);
  }

  public static Object[] args(Object... arguments) {
    return ReflectiveCalls.packArguments(arguments);
  }

  public static Object[] arguments(Object... arguments) {
    return args(arguments);
  }

  public static Object[] noArgs() {
    return args();
  }
}
