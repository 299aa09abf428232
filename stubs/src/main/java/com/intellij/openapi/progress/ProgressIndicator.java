// Stand-in for the host's progress indicator: the fraction done, and a check that throws once the work is canceled.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  double getFraction();

  void setFraction(double fraction);

  boolean isIndeterminate();

  void setIndeterminate(boolean indeterminate);

  void checkCanceled();
}
