// Stand-in for the host's description of an action's preview.
package com.intellij.codeInsight.intention.preview;

public interface IntentionPreviewInfo {
  IntentionPreviewInfo EMPTY = new IntentionPreviewInfo() {
  };
  IntentionPreviewInfo DIFF = new IntentionPreviewInfo() {
  };
}
