/*
 * Lets a web view client take a WebPageEventListener to report page events to.
 */
package com.jalvirex.fxc.open.base;

public interface ErrorPageWebViewClient {
    public void setWebPageEventListener(WebPageEventListener listener);
}
