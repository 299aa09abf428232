// Stand-in for the host's queued update: a task that may replace (eat) an equal or lesser one still queued.
package com.intellij.util.ui.update;

public abstract class Update implements Runnable {
  private final Object identity;

  protected Update(Object identity) {
    this.identity = identity;
  }

  public boolean canEat(Update update) {
    return false;
  }

  /**
   * Identity takes no part in merging here; the host keeps one queued update per equal identity.
   */
  public Object getIdentity() {
    return identity;
  }
}
