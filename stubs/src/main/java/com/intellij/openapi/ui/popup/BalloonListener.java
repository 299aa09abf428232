// Stand-in for the host's listener of balloons shown (an application topic).
package com.intellij.openapi.ui.popup;

import com.intellij.util.messages.Topic;

public interface BalloonListener {
  Topic<BalloonListener> TOPIC = new Topic<>("balloon shown", BalloonListener.class);

  void balloonShown(Balloon balloon);
}
