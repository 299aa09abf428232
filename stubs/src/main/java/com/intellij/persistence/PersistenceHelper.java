// Stand-in for the persistence framework's entry point: its model browser and its registry of manipulators.
package com.intellij.persistence;

import com.intellij.persistence.model.manipulators.PersistenceManipulatorsRegistry;
import com.intellij.persistence.util.PersistenceModelBrowser;

public class PersistenceHelper {
  private static final PersistenceHelper INSTANCE = new PersistenceHelper();
  private final PersistenceModelBrowser browser = new PersistenceModelBrowser(null, null);
  private final PersistenceManipulatorsRegistry registry = new PersistenceManipulatorsRegistry();

  public static PersistenceHelper getHelper() {
    return INSTANCE;
  }

  public PersistenceModelBrowser getSharedModelBrowser() {
    return browser;
  }

  public PersistenceManipulatorsRegistry getManipulatorsRegistry() {
    return registry;
  }
}
