// Stand-in for the host's modality state: the modal context an EDT task may run in.
package com.intellij.openapi.application;

public final class ModalityState {
  private static final ModalityState ANY = new ModalityState("ANY");

  private final String name;

  private ModalityState(String name) {
    this.name = name;
  }

  public static ModalityState any() {
    return ANY;
  }

  @Override
  public String toString() {
    return name;
  }
}
