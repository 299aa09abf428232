// Stand-in for the host's action places.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
  private ActionPlaces() {
  }

  public static String getPopupPlace(String place) {
    return place == null ? "popup" : "popup@" + place;
  }
}
