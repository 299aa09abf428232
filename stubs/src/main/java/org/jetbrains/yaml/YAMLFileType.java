// Stand-in for the YAML plugin's file type (.yml files).
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;

public final class YAMLFileType extends LanguageFileType {
  public static final YAMLFileType YML = new YAMLFileType();

  private YAMLFileType() {
    super(YAMLLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "YAML";
  }

  @Override
  public String getDefaultExtension() {
    return "yml";
  }
}
