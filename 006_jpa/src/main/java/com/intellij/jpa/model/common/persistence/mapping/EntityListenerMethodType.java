/*
 * Lifecycle callback kinds. Each constant builds its annotation from its type name, so that name
 * must equal the annotation's simple name; e.g. POST_LOAD gives javax.persistence.PostLoad.
 */
package com.intellij.jpa.model.common.persistence.mapping;

import com.intellij.javaee.utils.JavaeeClass;

/** The lifecycle callbacks, each with the annotation that marks its method. */
public enum EntityListenerMethodType {
  PRE_PERSIST("PrePersist"), POST_PERSIST("PostPersist"), PRE_REMOVE("PreRemove"), POST_REMOVE("PostRemove"),
  PRE_UPDATE("PreUpdate"), POST_UPDATE("PostUpdate"), POST_LOAD("PostLoad");

  private final String typeName;
  private final JavaeeClass annotation;

  EntityListenerMethodType(String typeName) {
    this.typeName = typeName;
    this.annotation = JavaeeClass.create("javax.persistence." + typeName);
  }

  public String getTypeName() {
    return typeName;
  }

  public JavaeeClass getMethodAnnotation() {
    return annotation;
  }
}
