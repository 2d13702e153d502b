package com.syvonix.lib.applet.utils;

/** The steps of an unzip (started, done, failed with why), as the framework sync names them. */
public interface UnzipListener extends UnZipCallback {
}
