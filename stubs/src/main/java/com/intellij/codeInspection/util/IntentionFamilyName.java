// Stand-in for the host's marker of a family name string.
package com.intellij.codeInspection.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface IntentionFamilyName {
}
