package com.syvonix.lib.applet.utils;

/** The steps of an unzip (started, done, failed with why), as the package sync code names them. */
public interface UnzipCallback extends UnZipCallback {
}
