package com.norlatix.fingerprint;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.norlatix.fingerprint";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String BUNDLE_NAME = "lorrenix";
  public static final String BUNDLE_ACTIVATOR = "com.norlatix.fingerprint.Activator";
  @Deprecated
  public static final String APPLICATION_ID = "com.norlatix.fingerprint";
}
