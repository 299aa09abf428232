// Stand-in for the host's modality state: the modal context an EDT task may run in.
package com.intellij.openapi.application;

public final class ModalityState {
  private static final ModalityState ANY = new ModalityState("ANY");
  private static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");

  private final String name;

  private ModalityState(String name) {
    this.name = name;
  }

  public static ModalityState any() {
    return ANY;
  }

  public static ModalityState nonModal() {
    return NON_MODAL;
  }

  /** No modal dialog is open in this stand-in, so the current state is the non-modal one. */
  public static ModalityState current() {
    return NON_MODAL;
  }

  /** Whether a task asking for [requested] may run now: any state runs in the non-modal one. */
  public boolean accepts(ModalityState requested) {
    return this == NON_MODAL || this == requested || requested == ANY;
  }

  @Override
  public String toString() {
    return name;
  }
}
