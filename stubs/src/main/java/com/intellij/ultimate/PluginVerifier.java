// Stand-in for the host's check that a plugin of the paid edition runs in a licensed product. No product is licensed
// here, so the check always refuses.
package com.intellij.ultimate;

public final class PluginVerifier {
  private PluginVerifier() {
  }

  public static void verifyUltimatePlugin() {
    throw new IllegalStateException("This plugin needs a licensed product");
  }
}
