// Stand-in for the host's merging queue: updates queued within the time span are merged and run on the EDT after it.
package com.intellij.util.ui.update;

import javax.swing.JComponent;
import javax.swing.Timer;
import java.util.ArrayList;
import java.util.List;

/**
 * isActive and the modality component are ignored, and updates with equal identity are merged only
 * when canEat says so, unlike the host.
 */
public class MergingUpdateQueue {
  public static final JComponent ANY_COMPONENT = new JComponent() {};

  private final String name;
  private final Timer timer;
  private final List<Update> queued = new ArrayList<>();

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent) {
    this.name = name;
    timer = new Timer(mergingTimeSpan, e -> flush());
    timer.setRepeats(false);
  }

  public void setMergingTimeSpan(int timeSpan) {
    timer.setInitialDelay(timeSpan);
  }

  public synchronized void queue(Update update) {
    queued.removeIf(update::canEat);
    if (queued.stream().noneMatch(q -> q.canEat(update))) queued.add(update);
    timer.restart();
  }

  private void flush() {
    List<Update> toRun;
    synchronized (this) {
      toRun = new ArrayList<>(queued);
      queued.clear();
    }
    toRun.forEach(Update::run);
  }

  @Override
  public String toString() {
    return name;
  }
}
