// Stand-in for JCEF's request (JCEF is not rebuilt): url, method and headers.
package org.cef.network;

import java.util.Map;

public class CefRequest {
  private final String url;
  private final String method;
  private final Map<String, String> headers;

  /**
   * Public constructor here; JCEF's CefRequest is abstract and made by create().
   */
  public CefRequest(String url, String method, Map<String, String> headers) {
    this.url = url;
    this.method = method;
    this.headers = headers;
  }

  public String getURL() {
    return url;
  }

  public String getMethod() {
    return method;
  }

  public void getHeaderMap(Map<String, String> headerMap) {
    headerMap.putAll(headers);
  }

  @Override
  public String toString() {
    return method + " " + url;
  }
}
