// Stand-in for the host's localization-context annotations: markers only.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsContexts {
  private NlsContexts() {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface NotificationTitle {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface NotificationContent {
  }

  public @interface PopupTitle {
  }
}
