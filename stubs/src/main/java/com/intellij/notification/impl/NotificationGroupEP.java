// Stand-in for the host's declaration of a notification group in a descriptor.
package com.intellij.notification.impl;

public final class NotificationGroupEP {
  public String id;
  public String displayType;
}
