// Stand-in for the host's application with its internal operations; the application stand-in is one.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.Application;

public interface ApplicationEx extends Application {
}
