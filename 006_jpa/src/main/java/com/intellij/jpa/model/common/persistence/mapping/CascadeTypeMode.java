/*
 * Enumerates cascade kinds with the flag text shown for each. Each kind maps to the matching
 * boolean value of an orm.xml cascade element, so callers can read or set any kind in the same
 * way.
 */
package com.intellij.jpa.model.common.persistence.mapping;

import com.intellij.jpa.model.xml.persistence.mapping.CascadeType;
import com.intellij.util.xml.GenericDomValue;

/** The cascade kinds of a relationship, each with the flag of orm.xml's cascade element that sets it. */
public enum CascadeTypeMode {
  ALL("all"), PERSIST("persist"), MERGE("merge"), REMOVE("remove"), REFRESH("refresh"), DETACH("detach");

  private final String displayName;

  CascadeTypeMode(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public GenericDomValue<Boolean> getCascadeTypeModeValue(CascadeType cascade) {
    // An exhaustive switch expression, so a new constant does not compile until it is mapped to
    // its element here.
    return switch (this) {
      case ALL -> cascade.getCascadeAll();
      case PERSIST -> cascade.getCascadePersist();
      case MERGE -> cascade.getCascadeMerge();
      case REMOVE -> cascade.getCascadeRemove();
      case REFRESH -> cascade.getCascadeRefresh();
      case DETACH -> cascade.getCascadeDetach();
    };
  }
}
