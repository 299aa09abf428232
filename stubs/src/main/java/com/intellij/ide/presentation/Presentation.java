// Stand-in for the host's annotation naming the provider of a class's name and icon.
package com.intellij.ide.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Presentation {
  Class<? extends PresentationProvider> provider();
}
