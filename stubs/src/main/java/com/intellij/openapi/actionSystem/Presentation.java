// Stand-in for the host's presentation of an action: text, description, icon, visibility, enablement and client
// properties, each change of the texts, visibility and enablement told to the property listeners.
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
  private final java.beans.PropertyChangeSupport changes = new java.beans.PropertyChangeSupport(this);

  public String getText() {
    return text.get();
  }

  public void setText(String text) {
    String old = getText();
    // The text is kept as given in this stub, whereas IntelliJ reads an underscore or ampersand in
    // it as a mnemonic mark.
    this.text = () -> text;
    changes.firePropertyChange("text", old, text);
  }

  public void setText(Supplier<String> text) {
    // Listeners hear nothing here, unlike IntelliJ, which fires a text change.
    this.text = text;
  }

  public String getDescription() {
    return description.get();
  }

  public void setDescription(String description) {
    String old = getDescription();
    this.description = () -> description;
    changes.firePropertyChange("description", old, description);
  }

  public void setDescription(Supplier<String> description) {
    this.description = description;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    // No icon change is fired in this stub, unlike IntelliJ.
    this.icon = icon;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    boolean old = this.visible;
    this.visible = visible;
    changes.firePropertyChange("visible", old, visible);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    boolean old = this.enabled;
    this.enabled = enabled;
    changes.firePropertyChange("enabled", old, enabled);
  }

  public boolean isEnabledAndVisible() {
    return enabled && visible;
  }

  public void setEnabledAndVisible(boolean value) {
    // The fields are set directly, so listeners hear nothing, unlike IntelliJ, which calls
    // setEnabled and setVisible.
    enabled = value;
    visible = value;
  }

  public Object getClientProperty(String key) {
    return clientProperties.get(key);
  }

  public void putClientProperty(String key, Object value) {
    clientProperties.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T getClientProperty(com.intellij.openapi.util.Key<T> key) {
    return (T)clientProperties.get(key.toString());
  }

  public <T> void putClientProperty(com.intellij.openapi.util.Key<T> key, T value) {
    clientProperties.put(key.toString(), value);
  }

  public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
    changes.removePropertyChangeListener(listener);
  }

  /** A copy of the texts, icon, visibility, enablement and client properties, for one update of the action. */
  public Presentation clone() {
    Presentation copy = new Presentation();
    copy.text = text;
    copy.description = description;
    copy.icon = icon;
    copy.visible = visible;
    copy.enabled = enabled;
    copy.clientProperties.putAll(clientProperties);
    return copy;
  }
}
