// Stand-in for the host's quick fix of a problem an inspection reports.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.project.Project;

public interface LocalQuickFix extends FileModifier {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];

  default String getName() {
    return getFamilyName();
  }

  String getFamilyName();

  void applyFix(Project project, ProblemDescriptor descriptor);

  /**
   * Always empty here; IntelliJ's default runs the fix on a copy of the file and previews the
   * difference.
   */
  default IntentionPreviewInfo generatePreview(Project project, ProblemDescriptor previewDescriptor) {
    return IntentionPreviewInfo.EMPTY;
  }
}
