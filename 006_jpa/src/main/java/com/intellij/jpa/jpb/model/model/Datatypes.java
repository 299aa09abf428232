package com.intellij.jpa.jpb.model.model;

import java.util.Objects;

/** The types that are not persistent classes. */
public final class Datatypes {
  /**
   * Only holds the nested types and is never instantiated.
   */
  private Datatypes() {
  }

  /** A type that maps to one column: a primitive or its wrapper, a string, a number, a date, a byte array and the like. */
  public static final class BasicDatatype implements Datatype {
    private final String fqn;

    public BasicDatatype(String fqn) {
      this.fqn = fqn;
    }

    @Override
    public String getFqn() {
      return fqn;
    }

    public boolean isString() {
      return "java.lang.String".equals(fqn);
    }

    @Override
    public boolean equals(Object o) {
      // Equality is by fqn alone, so two instances for java.lang.Long are equal as set members and
      // map keys.
      return o instanceof BasicDatatype other && Objects.equals(fqn, other.fqn);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(fqn);
    }
  }
}
