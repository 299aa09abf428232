// Stand-in for the microservices plugin's relaxed names of config keys: "maxSize" and "max-size" name one key.
package com.intellij.microservices.jvm.config;

public final class RelaxedNames {
  private RelaxedNames() {
  }

  /** The key with each upper-case letter written as "-" and its lower case: "server.maxHttpSize" is "server.max-http-size". */
  public static String camelCaseToHyphen(String name) {
    StringBuilder result = new StringBuilder();
    for (char c : name.toCharArray()) {
      if (Character.isUpperCase(c)) result.append(result.isEmpty() || result.charAt(result.length() - 1) == '.' ? "" : "-").append(Character.toLowerCase(c));
      else result.append(c);
    }
    return result.toString();
  }
}
