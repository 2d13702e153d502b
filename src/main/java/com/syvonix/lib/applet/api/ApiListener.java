package com.syvonix.lib.applet.api;

import com.syvonix.lib.applet.client.FinAppInfo;

/** What an API module asks of the mini-program that hosts it. */
public interface ApiListener {
    FinAppInfo getAppInfo();
}
