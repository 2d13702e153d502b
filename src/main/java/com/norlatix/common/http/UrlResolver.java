/*
 * Maps a URL to a string chosen by the implementation.
 */
package com.norlatix.common.http;

import java.net.URL;

public interface UrlResolver {

    String resolve(URL url);
}
