// Stand-in for the persistence framework's roles a class can have.
package com.intellij.persistence.roles;

public enum PersistenceClassRoleEnum {
  ENTITY("Entity"), MAPPED_SUPERCLASS("Mapped Superclass"), EMBEDDABLE("Embeddable"), ENTITY_LISTENER("Entity Listener");

  private final String title;

  PersistenceClassRoleEnum(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
