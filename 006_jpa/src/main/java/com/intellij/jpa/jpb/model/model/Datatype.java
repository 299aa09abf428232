package com.intellij.jpa.jpb.model.model;

/** The type of an attribute: a basic Java type, an enum or a persistent class. */
public interface Datatype {
  /** The qualified name of the type. */
  String getFqn();

  /** The simple name of the type. */
  default String getClassName() {
    String fqn = getFqn();
    // A name with no dot is returned whole: lastIndexOf gives -1, so the substring starts at 0.
    return fqn.substring(fqn.lastIndexOf('.') + 1);
  }
}
