// Stand-in for the host's factory of files from text: Java, Kotlin, YAML and XML text is parsed into their trees.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.PsiFileFactoryImpl;

public interface PsiFileFactory {
  static PsiFileFactory getInstance(Project project) {
    // A new factory per call in this stub, unlike the host, which keeps one service per project.
    return new PsiFileFactoryImpl(project);
  }

  /** A file named [name] (its extension picks the language) holding [text], not added to the project. */
  PsiFile createFileFromText(String name, String text);

  /** A file of [language] holding [text] (the query language's is parsed, any other is plain text), not added to the project. */
  PsiFile createFileFromText(String name, Language language, CharSequence text);
}
