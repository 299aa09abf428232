// Stand-in for the host's node presentation: text (plain or in coloured fragments), location, icon and tooltip.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class PresentationData implements ItemPresentation {
  private String presentableText;
  private String locationString;
  private Icon icon;
  private String tooltip;
  private final List<String> fragments = new ArrayList<>();

  public PresentationData() {
  }

  /**
   * The attributesKey is dropped here, where the host keeps it for the text's colour.
   */
  public PresentationData(String presentableText, String locationString, Icon icon, TextAttributesKey attributesKey) {
    this.presentableText = presentableText;
    this.locationString = locationString;
    this.icon = icon;
  }

  @Override
  public String getPresentableText() {
    return presentableText != null || fragments.isEmpty() ? presentableText : String.join("", fragments);
  }

  public void setPresentableText(String presentableText) {
    this.presentableText = presentableText;
  }

  @Override
  public String getLocationString() {
    return locationString;
  }

  @Override
  public Icon getIcon(boolean unused) {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public void addText(String text, SimpleTextAttributes attributes) {
    // Only the text is kept; the host also stores each fragment's attributes.
    fragments.add(text);
  }

  public String getTooltip() {
    return tooltip;
  }

  public void setTooltip(String tooltip) {
    this.tooltip = tooltip;
  }
}
