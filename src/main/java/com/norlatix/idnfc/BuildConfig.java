package com.norlatix.idnfc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.norlatix.idnfc";
  public static final String BUILD_TYPE = "release";
  public static final String BUNDLE_ACTIVATOR = "";
  public static final String BUNDLE_NAME = "ralrolix";

  @Deprecated
  public static final String APPLICATION_ID = "com.norlatix.idnfc";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  public static final String FLAVOR = "";
}
