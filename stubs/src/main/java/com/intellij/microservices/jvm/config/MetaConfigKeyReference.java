// Stand-in for the microservices plugin's reference from a config file's key to its MetaConfigKey: the key written
// (relaxed, without its index) among the keys that the managers know for the element's module.
package com.intellij.microservices.jvm.config;

import com.intellij.lang.properties.IProperty;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;

public final class MetaConfigKeyReference {
  private MetaConfigKeyReference() {
  }

  public static MetaConfigKey getResolvedMetaConfigKey(PsiElement element) {
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    String written = element instanceof IProperty property ? property.getKey() : element.getText();
    if (module == null || written == null) return null;
    String name = RelaxedNames.camelCaseToHyphen(written.replaceAll("\\[\\d+]", ""));
    for (MetaConfigKeyManager manager : MetaConfigKeyManager.EP_NAME.getExtensionList()) {
      for (MetaConfigKey key : manager.getAllMetaConfigKeys(module)) {
        if (key.getName().equals(name)) return key;
      }
    }
    return null;
  }
}
