// Stand-in for the host's POM target of a JAM element named by one of its string attributes.
package com.intellij.jam;

import com.intellij.pom.PomTarget;

import java.util.Objects;

public class JamPomTarget implements PomTarget {
  private final JamElement element;
  private final JamStringAttributeElement<String> nameAttribute;

  public JamPomTarget(JamElement element, JamStringAttributeElement<String> nameAttribute) {
    this.element = element;
    this.nameAttribute = nameAttribute;
  }

  public JamElement getJamElement() {
    return element;
  }

  public String getName() {
    return nameAttribute.getStringValue();
  }

  @Override
  public boolean isValid() {
    return nameAttribute.getPsiElement() != null && nameAttribute.getPsiElement().isValid();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JamPomTarget t && t.element.equals(element) && Objects.equals(t.getName(), getName());
  }

  @Override
  public int hashCode() {
    return element.hashCode();
  }
}
