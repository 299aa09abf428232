// Stand-in for the host's message-bus connection: subscriptions ended together.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBusConnection extends Disposable {
  <L> void subscribe(Topic<L> topic, L handler);

  void disconnect();

  @Override
  default void dispose() {
    disconnect();
  }
}
