// Stand-in for the host's callback of an action that completes later: done or rejected, once.
package com.intellij.openapi.util;

public class ActionCallback {
  public static final ActionCallback DONE = new ActionCallback().setDone();
  public static final ActionCallback REJECTED = new ActionCallback().setRejected();

  private volatile Boolean done;

  public ActionCallback setDone() {
    if (done == null) done = true;
    return this;
  }

  public ActionCallback setRejected() {
    if (done == null) done = false;
    return this;
  }

  public boolean isDone() {
    return Boolean.TRUE.equals(done);
  }

  public boolean isRejected() {
    return Boolean.FALSE.equals(done);
  }
}
