package com.intellij.jpa;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/** Usage events of the JPA support; written to the log. */
public final class JpaEventsCollector {
  private JpaEventsCollector() {
  }

  public static void setupFixFinished(Project project, SetupDatasourceResult result) {
    // Logs the result at info level under the event's name.
    Logger.getInstance(JpaEventsCollector.class).info("jpa.setup.datasource.fix.finished: " + result);
  }
}
