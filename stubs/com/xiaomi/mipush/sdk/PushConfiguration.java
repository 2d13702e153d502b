// Stand-in for the MiPush SDK's com.xiaomi.mipush.sdk.PushConfiguration.
package com.xiaomi.mipush.sdk;

public class PushConfiguration {
}
