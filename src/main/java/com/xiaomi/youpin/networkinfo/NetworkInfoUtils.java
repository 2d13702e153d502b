/*
 * Cannot be instantiated, because of its private constructor, and declares no other members.
 */
package com.xiaomi.youpin.networkinfo;

public final class NetworkInfoUtils {
    private NetworkInfoUtils() {}   //No Objects~!
}
