// Stand-in for the persistence framework's relationship kinds.
package com.intellij.persistence.model;

public enum RelationshipType {
  ONE_TO_ONE, ONE_TO_MANY, MANY_TO_ONE, MANY_TO_MANY;

  /** Whether [other] is the kind the opposite side of this one has (one-to-many faces many-to-one). */
  public boolean corresponds(RelationshipType other) {
    return other == switch (this) {
      case ONE_TO_MANY -> MANY_TO_ONE;
      case MANY_TO_ONE -> ONE_TO_MANY;
      default -> this;
    };
  }

  /** Whether the source side ([source]) or the target side holds many. */
  public boolean isMany(boolean source) {
    return this == MANY_TO_MANY || (source ? this == MANY_TO_ONE : this == ONE_TO_MANY);
  }
}
