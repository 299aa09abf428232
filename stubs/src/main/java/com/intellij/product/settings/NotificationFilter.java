// Stand-in for the host's product-notification filter: whether a notification may be shown.
package com.intellij.product.settings;

public interface NotificationFilter {
}
