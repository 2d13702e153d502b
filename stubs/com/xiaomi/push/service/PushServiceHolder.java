// Stand-in for the MiPush service's holder of the running push service (none in this app).
package com.xiaomi.push.service;

public class PushServiceHolder {
    public static Object instance;
}
