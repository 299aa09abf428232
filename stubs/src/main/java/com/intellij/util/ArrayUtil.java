// Stand-in for the host's array helpers.
package com.intellij.util;

public final class ArrayUtil {
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtil() {
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] append(T[] array, T element, Class<T> type) {
    T[] result = (T[])java.lang.reflect.Array.newInstance(type, array.length + 1);
    System.arraycopy(array, 0, result, 0, array.length);
    result[array.length] = element;
    return result;
  }

  public static Object[] toObjectArray(java.util.Collection<?> collection) {
    return collection.toArray();
  }

  public static <T> boolean contains(T o, T[] array) {
    return java.util.Arrays.asList(array).contains(o);
  }
}
