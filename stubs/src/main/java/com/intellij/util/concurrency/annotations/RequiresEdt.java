// Stand-in for the host's marker of code that runs on the EDT.
package com.intellij.util.concurrency.annotations;

public @interface RequiresEdt {
}
