/*
 * Wraps a scope name; two scopes are equal when their names are, case-sensitively.
 */
package com.intellij.spring.model.scope;

import java.util.Objects;

/** The scope of a bean by its name, as @Scope writes it. */
public final class SpringBeanScope {
  public static final SpringBeanScope SINGLETON_SCOPE = new SpringBeanScope("singleton");
  public static final SpringBeanScope PROTOTYPE_SCOPE = new SpringBeanScope("prototype");

  private final String value;

  public SpringBeanScope(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    // new SpringBeanScope("singleton") equals SINGLETON_SCOPE, but "Singleton" does not.
    return o instanceof SpringBeanScope scope && scope.value.equals(value);
  }

  @Override
  public int hashCode() {
    // Hash from the name alone, matching equals.
    return Objects.hash(value);
  }
}
