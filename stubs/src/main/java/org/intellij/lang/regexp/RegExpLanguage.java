// Stand-in for the host's regular-expression language.
package org.intellij.lang.regexp;

import com.intellij.lang.Language;

public final class RegExpLanguage extends Language {
  public static final RegExpLanguage INSTANCE = new RegExpLanguage();

  private RegExpLanguage() {
    super("RegExp");
  }
}
