// Stand-in for the host's presentation of an action: text, description, icon, visibility, enablement and client properties.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class Presentation {
  private Supplier<String> text = () -> null;
  private Supplier<String> description = () -> null;
  private Icon icon;
  private boolean visible = true;
  private boolean enabled = true;
  private final Map<String, Object> clientProperties = new HashMap<>();

  public String getText() {
    return text.get();
  }

  public void setText(String text) {
    this.text = () -> text;
  }

  public void setText(Supplier<String> text) {
    this.text = text;
  }

  public String getDescription() {
    return description.get();
  }

  public void setDescription(String description) {
    this.description = () -> description;
  }

  public void setDescription(Supplier<String> description) {
    this.description = description;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabledAndVisible() {
    return enabled && visible;
  }

  public void setEnabledAndVisible(boolean value) {
    enabled = value;
    visible = value;
  }

  public Object getClientProperty(String key) {
    return clientProperties.get(key);
  }

  public void putClientProperty(String key, Object value) {
    clientProperties.put(key, value);
  }
}
