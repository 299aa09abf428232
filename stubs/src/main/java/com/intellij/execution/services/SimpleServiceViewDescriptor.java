// Stand-in for the host's plain Services-view node: a name, an icon and an id.
package com.intellij.execution.services;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

public class SimpleServiceViewDescriptor implements ServiceViewDescriptor {
  private final PresentationData presentation;
  private final String id;

  public SimpleServiceViewDescriptor(String name, Icon icon) {
    this(name, icon, name);
  }

  public SimpleServiceViewDescriptor(String name, Icon icon, String id) {
    this.presentation = new PresentationData(name, null, icon, null);
    this.id = id;
  }

  @Override
  public ItemPresentation getPresentation() {
    return presentation;
  }

  @Override
  public String getId() {
    return id;
  }
}
