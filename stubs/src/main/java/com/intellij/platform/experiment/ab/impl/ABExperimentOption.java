// Stand-in for the host's A/B experiments: an option is on only where a system property turns it on.
package com.intellij.platform.experiment.ab.impl;

public enum ABExperimentOption {
  KUBERNETES_SEPARATE_SERVICE_VIEW;

  public boolean isEnabled() {
    return Boolean.getBoolean("platform.experiment.ab.manual.option." + name());
  }
}
