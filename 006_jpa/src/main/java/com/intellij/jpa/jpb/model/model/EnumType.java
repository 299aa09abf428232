package com.intellij.jpa.jpb.model.model;

/** An enum that an attribute maps to. */
public interface EnumType extends Datatype {
  default String getPackageName() {
    String fqn = getFqn();
    // a.b.Color gives a.b. A name with no dot gives "", the default package.
    return fqn.lastIndexOf('.') < 0 ? "" : fqn.substring(0, fqn.lastIndexOf('.'));
  }
}
