// Stand-in for the host's action event: the data context, the place and the presentation of one invocation.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final DataContext dataContext;
  private final String place;
  private final Presentation presentation;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    this.dataContext = dataContext;
    this.presentation = presentation;
    this.place = place;
  }

  public static AnActionEvent createEvent(DataContext dataContext, Presentation presentation, String place, ActionUiKind uiKind,
                                          java.awt.event.InputEvent event) {
    // [uiKind] and [event] are dropped in this stub, while the host's event keeps the input event
    // for getInputEvent.
    return new AnActionEvent(dataContext, presentation != null ? presentation : new Presentation(), place);
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext, presentation != null ? presentation : new Presentation(), place);
  }

  public DataContext getDataContext() {
    return dataContext;
  }

  public Presentation getPresentation() {
    return presentation;
  }

  public String getPlace() {
    return place;
  }

  public Project getProject() {
    return dataContext.getData(CommonDataKeys.PROJECT);
  }

  public <T> T getData(DataKey<T> key) {
    return dataContext.getData(key);
  }
}
