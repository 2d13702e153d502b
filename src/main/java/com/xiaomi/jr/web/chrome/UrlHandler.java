package com.xiaomi.jr.web.chrome;

import com.xiaomi.jr.web.WebFragment;

/**
 * A page plug-in that {@link com.xiaomi.jr.web.WebManager} installs on a web page whose URL it
 * matches.
 */
public interface UrlHandler {
    /**
     * True when this handler should be installed on the page at url.
     */
    boolean match(String url);

    void install(WebFragment webFragment);
}
