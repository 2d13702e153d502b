// Stand-in for the MIUI analytics SDK's update settings (the SDK isn't served).
package com.xiaomi.analytics.update;

public class UpdateConfig {
    public static AppVersion version = new AppVersion(1, 0, 0);
    public static int connectTimeout = 10000;
}
