// Stand-in for the YAML plugin's language.
package org.jetbrains.yaml;

import com.intellij.lang.Language;

public final class YAMLLanguage extends Language {
  public static final YAMLLanguage INSTANCE = new YAMLLanguage();

  private YAMLLanguage() {
    super("yaml");
  }
}
