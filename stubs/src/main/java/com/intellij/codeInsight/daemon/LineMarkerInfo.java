// Stand-in for the host's gutter mark: the element it stands on, its icon and tooltip, and the elements it leads to.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;

public class LineMarkerInfo<T extends PsiElement> {
  private final T element;
  private final Icon icon;
  private final String tooltip;
  private final Collection<? extends PsiElement> targets;

  public LineMarkerInfo(T element, Icon icon, String tooltip, Collection<? extends PsiElement> targets) {
    this.element = element;
    this.icon = icon;
    this.tooltip = tooltip;
    this.targets = targets;
  }

  public T getElement() {
    return element;
  }

  public Icon getIcon() {
    return icon;
  }

  public String getLineMarkerTooltip() {
    return tooltip;
  }

  public Collection<? extends PsiElement> getTargets() {
    return targets;
  }
}
