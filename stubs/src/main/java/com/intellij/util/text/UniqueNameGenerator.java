// Stand-in for the host's generator of names not taken yet.
package com.intellij.util.text;

import java.util.Collection;

public final class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  /** [name], or with the first number added that makes it none of [existingNames]. */
  public static String generateUniqueName(String name, Collection<String> existingNames) {
    if (!existingNames.contains(name)) return name;
    int i = 1;
    while (existingNames.contains(name + i)) i++;
    return name + i;
  }
}
