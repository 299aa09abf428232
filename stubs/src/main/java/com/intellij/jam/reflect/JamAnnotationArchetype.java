// Stand-in for the host's JAM archetype: attributes that several annotation metas share.
package com.intellij.jam.reflect;

import java.util.ArrayList;
import java.util.List;

public class JamAnnotationArchetype {
  private final List<JamAttributeMeta<?>> attributes = new ArrayList<>();

  public JamAnnotationArchetype addAttribute(JamAttributeMeta<?> meta) {
    attributes.add(meta);
    return this;
  }

  public List<JamAttributeMeta<?>> getAttributes() {
    return attributes;
  }
}
