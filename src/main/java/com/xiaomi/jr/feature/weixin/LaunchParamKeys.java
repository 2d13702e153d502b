/*
 * JSON key names for the mini-program launch parameters, shared by LaunchParams' SerializedName
 * annotations.
 */
package com.xiaomi.jr.feature.weixin;

public class LaunchParamKeys {
    public static final String USER_NAME = "userName";
    public static final String PATH = "path";
    public static final String TYPE = "type";
}
