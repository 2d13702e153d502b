package com.norlatix.transfer;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.norlatix.transfer";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String BUNDLE_ACTIVATOR = "";
  public static final String BUNDLE_NAME = "sysatia";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.norlatix.transfer";
}
