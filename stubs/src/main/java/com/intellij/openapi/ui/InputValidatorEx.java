// Stand-in for the host's validator that tells what is wrong with the text.
package com.intellij.openapi.ui;

public interface InputValidatorEx extends InputValidator {
  String getErrorText(String inputString);
}
