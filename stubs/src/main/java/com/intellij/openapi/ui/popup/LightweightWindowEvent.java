// Stand-in for the host's event of a popup or balloon: which one, and whether it closed with OK.
package com.intellij.openapi.ui.popup;

public final class LightweightWindowEvent {
  private final Object window;
  private final boolean ok;

  public LightweightWindowEvent(Balloon balloon) {
    this(balloon, false);
  }

  public LightweightWindowEvent(Balloon balloon, boolean ok) {
    this.window = balloon;
    this.ok = ok;
  }

  public LightweightWindowEvent(JBPopup popup) {
    this(popup, false);
  }

  public LightweightWindowEvent(JBPopup popup, boolean ok) {
    this.window = popup;
    this.ok = ok;
  }

  public Object getWindow() {
    return window;
  }

  public boolean isOk() {
    return ok;
  }
}
