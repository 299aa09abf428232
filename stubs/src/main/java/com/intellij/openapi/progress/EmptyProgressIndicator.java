// Stand-in for the host's plain progress indicator: keeps the fraction; nothing cancels it.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
  private volatile double fraction;
  private volatile boolean indeterminate = true;

  @Override
  public double getFraction() {
    return fraction;
  }

  @Override
  public void setFraction(double fraction) {
    this.fraction = fraction;
  }

  @Override
  public boolean isIndeterminate() {
    return indeterminate;
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
  }

  /**
   * Never throws, unlike the platform's once canceled.
   */
  @Override
  public void checkCanceled() {
  }
}
