package com.intellij.spring.model.actions.generate.autowire;

import java.util.Collection;

/** Loads the nodes of a bean tree, as its settings say. */
public interface BeanModelLoader<T extends TreeNodeDelegate> {
  /**
   * Gives the nodes as getLoadSettings currently says.
   */
  Collection<T> load();

  LoaderSettings getLoadSettings();
}
