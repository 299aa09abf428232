// Stand-in for the host's threading annotation: marks code that must not run on the UI thread.
package com.intellij.util.concurrency.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface RequiresBackgroundThread {
}
