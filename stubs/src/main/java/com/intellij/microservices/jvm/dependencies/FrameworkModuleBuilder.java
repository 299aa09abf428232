// Stand-in for the microservices plugin's builder behind the dialog that edits a module's framework dependencies.
package com.intellij.microservices.jvm.dependencies;

import com.intellij.ide.starters.shared.StarterWizardSettings;
import com.intellij.microservices.jvm.starters.WebStarterContext;
import com.intellij.microservices.jvm.starters.WebStarterFrameworkVersion;
import com.intellij.microservices.jvm.starters.WebStarterServerOptions;

public interface FrameworkModuleBuilder {
  StarterWizardSettings getSettings();

  WebStarterContext getContext();

  /** The versions and dependencies that the server at [serverUrl] offers. */
  WebStarterServerOptions loadServerOptions(String serverUrl) throws java.io.IOException;

  boolean isVersionAvailable(WebStarterFrameworkVersion frameworkVersion);
}
