// Stand-in for JCEF's request callback (JCEF, a browser engine, is not rebuilt): whether the request goes on or stops.
package org.cef.callback;

public interface CefCallback {
  void Continue();

  void cancel();
}
