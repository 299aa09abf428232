// Stand-in for the maker's API status annotations (the annotations on the class path predate them).
package org.jetbrains.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ApiStatus {
  private ApiStatus() {
  }

  @Documented
  @Retention(RetentionPolicy.CLASS)
  public @interface Internal {
  }
}
