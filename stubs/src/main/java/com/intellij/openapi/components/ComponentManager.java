// Stand-in for the host's container of services and message bus (the application and each project).
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(Class<T> serviceClass);

  MessageBus getMessageBus();

  boolean isDisposed();
}
