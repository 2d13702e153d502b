package com.xiaomi.jr.common;

import java.util.HashMap;
import java.util.Map;

public final class BuildConfig {
	@Deprecated
	public static final String APPLICATION_ID = "com.xiaomi.jr.common";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "1.0";
	public static final Map<String, Integer> CHANGE_NUMBERS ;

	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.jr.common";
	static {
		CHANGE_NUMBERS = new HashMap<String, Integer>();
		CHANGE_NUMBERS.put("app", 4425);
		CHANGE_NUMBERS.put("mifi_ui", 2025);
	}
}
