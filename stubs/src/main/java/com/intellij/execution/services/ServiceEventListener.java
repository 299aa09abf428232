// Stand-in for the host's Services-view events: a node added, removed or changed, by its contributor.
package com.intellij.execution.services;

import com.intellij.util.messages.Topic;

public interface ServiceEventListener {
  Topic<ServiceEventListener> TOPIC = new Topic<>("services topic", ServiceEventListener.class);

  void handle(ServiceEvent event);

  enum EventType {
    RESET, SERVICE_ADDED, SERVICE_REMOVED, SERVICE_CHANGED, SERVICE_STRUCTURE_CHANGED, SERVICE_CHILDREN_CHANGED, SERVICE_GROUP_CHANGED
  }

  final class ServiceEvent {
    public final EventType type;
    public final Object target;
    public final Class<?> contributorClass;

    private ServiceEvent(EventType type, Object target, Class<?> contributorClass) {
      this.type = type;
      this.target = target;
      this.contributorClass = contributorClass;
    }

    public static ServiceEvent createEvent(EventType type, Object target, Class<?> contributorClass) {
      return new ServiceEvent(type, target, contributorClass);
    }

    @Override
    public String toString() {
      return type + ": " + target;
    }
  }
}
