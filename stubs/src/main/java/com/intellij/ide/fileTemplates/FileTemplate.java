// Stand-in for the host's file template: a text with ${NAME}-style properties and #if (${NAME} ...)...#end blocks, the
// parts of the template language that the templates here use.
package com.intellij.ide.fileTemplates;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileTemplate {
  /**
   * Only whether the property is set and not empty counts; Velocity would evaluate the whole
   * condition.
   */
  private static final Pattern IF_BLOCK = Pattern.compile("#if \\(\\$\\{(\\w+)}[^\\n]*?\\)(.*?)#end", Pattern.DOTALL);
  private static final Pattern PROPERTY = Pattern.compile("\\$\\{(\\w+)}");

  private final String name;
  private final String extension;
  private final String text;

  public FileTemplate(String name, String extension, String text) {
    this.name = name;
    this.extension = extension;
    this.text = text;
  }

  public String getName() {
    return name;
  }

  public String getExtension() {
    return extension;
  }

  /** The text with each block kept where its property is set and not empty, and each property replaced by its value. */
  public String getText(Map<String, String> properties) {
    Matcher blocks = IF_BLOCK.matcher(text);
    StringBuilder kept = new StringBuilder();
    while (blocks.find()) {
      String value = properties.get(blocks.group(1));
      blocks.appendReplacement(kept, Matcher.quoteReplacement(value == null || value.isEmpty() ? "" : blocks.group(2)));
    }
    blocks.appendTail(kept);
    Matcher matcher = PROPERTY.matcher(kept);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) matcher.appendReplacement(result, Matcher.quoteReplacement(properties.getOrDefault(matcher.group(1), matcher.group())));
    matcher.appendTail(result);
    return result.toString();
  }
}
