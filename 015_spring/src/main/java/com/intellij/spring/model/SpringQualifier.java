package com.intellij.spring.model;

import org.jetbrains.annotations.Nullable;

/** The qualifier a bean is declared with (@Qualifier("value")). */
public final class SpringQualifier {
  private final String qualifierValue;

  /**
   * Null stands for a qualifier written without a usable value.
   */
  public SpringQualifier(@Nullable String qualifierValue) {
    this.qualifierValue = qualifierValue;
  }

  public @Nullable String getQualifierValue() {
    return qualifierValue;
  }
}
